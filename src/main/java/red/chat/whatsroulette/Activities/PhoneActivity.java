/*
 * Signs the user in with a phone number through Firebase phone auth, then sends them to
 * MainActivity or to profile creation. The Next button validates the number and calls
 * verifyPhoneNumber. onCodeSent stores the verification id and resend token and swaps the phone
 * layout for the code layout. Automatic verification and a typed code passed to verifyCode both
 * end in signInWithCredential, and on success checkUserProfile reads the "Users" record to pick
 * the next screen.
 */
package red.chat.whatsroulette.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lamudi.phonefield.PhoneEditText;

import java.util.concurrent.TimeUnit;

import red.chat.whatsroulette.Models.User;
import red.chat.whatsroulette.R;
import red.chat.whatsroulette.firebase.FirebaseHelper;

public class PhoneActivity extends AppCompatActivity {

    private FirebaseAuth auth;

    private PhoneEditText phoneField;
    private EditText codeField;

    /**
     * Null until onCodeSent runs; verifyCode pairs it with the typed code.
     */
    private String verificationId;

    /**
     * Replaced by createCallbacks before each verification request, so every attempt reports to a
     * fresh callback object.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Passed to verifyPhoneNumber in resendCode to ask for another SMS for the same number; null
     * until a first code has been sent.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    /**
     * Copy of the loaded record's profileComplete flag, set in checkUserProfile.
     */
    public boolean isProfileComplete;

    /**
     * On success the user is routed by profile. A wrong code is marked on the code field; other
     * failures leave the screen as it is.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    checkUserProfile();
                } else {
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        codeField.setError(getString(R.string.invalid_code));
                    }
                }
            }
        });
    }

    private void createCallbacks() {
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        Log.d("TEST","Verificacion Completa");
                        signInWithCredential(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // Both known exception types only add a log line; every failure shows its
                        // message in a toast and the phone layout stays visible.
                        if(e instanceof FirebaseAuthInvalidCredentialsException){
                            Log.d("Invalid","Invalid credential: "+ e.getLocalizedMessage());
                        }
                        else if(e instanceof FirebaseTooManyRequestsException){
                            Log.d("SMS QUOTA","SMS Quota exceeded.");
                        }
                        Toast.makeText(PhoneActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCodeSent(String _verificationId, PhoneAuthProvider.ForceResendingToken _resendToken) {
                        verificationId = _verificationId;
                        resendToken = _resendToken;
                        // From here the code entry layout replaces the phone entry layout.
                        phoneLayout.setVisibility(View.GONE);
                        codeLayout.setVisibility(View.VISIBLE);
                    }
                };
    }

    public void verifyCode() {
        String code = codeField.getText().toString();
        // Only an empty code is rejected locally; any other value goes to Firebase, and a wrong
        // one is marked in signInWithCredential.
        if (code.isEmpty()) {
            codeField.setError(getString(R.string.invalid_code));
            return;
        }
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    public void resendCode() {
        String phoneNumber = phoneField.getPhoneNumber();
        createCallbacks();
        // 60 seconds is the timeout passed to verifyPhoneNumber; the stored resend token asks for
        // a new code for the same number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, verificationCallbacks, resendToken);
    }

    void checkUserProfile() {

        // Complete profile: open MainActivity and finish this activity so back does not return to
        // login. Incomplete profile or no record: FirebaseHelper.createUser is given "Unknown" and
        // the entered number, with FirstIntro as the target.
        FirebaseDatabase.getInstance().getReference("Users").child(FirebaseHelper.getUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if(user!=null){
                    isProfileComplete=user.profileComplete;
                    if(isProfileComplete){
                        FirebaseHelper.openActivity(PhoneActivity.this,MainActivity.class);
                        finish();
                    }
                    else{
                        FirebaseHelper.createUser(PhoneActivity.this,FirstIntro.class,"Unknown",phoneField.getPhoneNumber());
                    }
                }
                else{
                    FirebaseHelper.createUser(PhoneActivity.this,FirstIntro.class,"Unknown",phoneField.getPhoneNumber());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(PhoneActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phoneactivity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setElevation(0.0F);

        final Button verifyButton = (Button) findViewById(R.id.verify);
        final Button resendButton = (Button) findViewById(R.id.resend);
        final Button nextButton = (Button) findViewById(R.id.next);
        phoneLayout = (LinearLayout) findViewById(R.id.phonenormal);
        codeLayout = (LinearLayout) findViewById(R.id.phonecode);
        codeField = (EditText) findViewById(R.id.editcode);
        phoneField = (PhoneEditText) findViewById(R.id.phoneedit);
        // The number field starts on the "ES" country code.
        phoneField.setDefaultCountry("ES");
        phoneField.setHint(R.string.enterphonenumber);
        auth = FirebaseAuth.getInstance();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callbacks are recreated before validation, so even an invalid number replaces
                // the previous callback object.
                createCallbacks();
                boolean valid=true;
                if(phoneField.isValid()){
                    phoneField.setError(null);
                }
                else{
                    phoneField.setError(getString(R.string.invalid_phone_number));
                    valid=false;
                }
                if(valid) {
                    // First request, sent without a resend token and with a 60-second timeout.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneField.getPhoneNumber(), 60, TimeUnit.SECONDS, PhoneActivity.this, verificationCallbacks);
                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
    }

}
