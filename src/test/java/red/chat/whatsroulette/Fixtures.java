/*
 * Static helpers shared by the Robolectric tests, all run on the paused main looper. idle and wait
 * run the looper's queued work, so every write, read or sign-in here is followed by an idle before
 * its result is used. signIn, user and read work with FirebaseAuth and the database. next,
 * pickPhoto and runWizard step through screens by taking the intent the last screen started and
 * building the next activity from it.
 */
package red.chat.whatsroulette;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import red.chat.whatsroulette.Activities.FirstIntro;
import red.chat.whatsroulette.Models.User;
import red.chat.whatsroulette.firebase.FirebaseHelper;

/** What the tests share: signing in, users in the database, reading it back, the next screen. */
final class Fixtures {
    static void idle() {
        // Runs every task already due on the main looper, without moving the clock forward for
        // delayed tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        // Moves the looper clock forward by millis and runs everything that falls due, delayed
        // tasks included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs in through the sign-in stand-in with the code it "texted"; returns the uid. */
    static String signIn(String phone) {
        // An array so that the anonymous callback can write the id back.
        final String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        // The callback runs only when the looper idles, so verificationId is still null before
        // this line.
        idle();
        // Sign-in completes on the next idle; if the code doesn't match, getUserId returns null.
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], PhoneAuthProvider.lastCode));
        idle();
        return FirebaseHelper.getUserId();
    }

    /** Stores a user as the wizard leaves one: complete ones have a photo URL in every slot. */
    static User user(String uid, String name, String phone, boolean complete) {
        // Complete users get all four photo URLs; incomplete ones leave them null, so those fields
        // aren't stored.
        User user = new User();
        user.UID = uid;
        user.Name = name;
        user.Desc = name + "'s mood";
        user.phone = phone;
        user.tokenMessage = "token-" + name;
        user.profileComplete = complete;
        if (complete) {
            user.urlProfilePhoto = "file:///photos/" + name + "/profile.jpg";
            user.urlPrivatePhoto1 = "file:///photos/" + name + "/1.jpg";
            user.urlPrivatePhoto2 = "file:///photos/" + name + "/2.jpg";
            user.urlPrivatePhoto3 = "file:///photos/" + name + "/3.jpg";
        }
        FirebaseDatabase.getInstance().getReference("Users").child(uid).setValue(user);
        return user;
    }

    static <T> T read(String path, final Class<T> type) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing path gives null, which type.cast passes through, so read returns null
                // instead of failing.
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Without this idle the listener hasn't run yet and value would still be null.
        idle();
        return type.cast(value[0]);
    }

    /** Checks that from started type next, and creates that screen from the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes and removes the last started intent. If nothing was started, the intent is null
        // and the next line fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from that same intent keeps its extras, and setup runs create, start and
        // resume.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** A photo in the device's pictures folder, where the image picker looks. */
    static File picture(String name) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File picture = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The file is 100 KiB of zero bytes; only its name matters to pickPhoto.
            out.write(new byte[100 * 1024]);
        }
        return picture;
    }

    /** Taps a photo of the wizard and picks the named picture; the upload starts on the next idle. */
    static void pickPhoto(FirstIntro wizard, int photoId, String name) {
        wizard.findViewById(photoId).performClick();
        // The tap started the picker for a result, and its intent carries the picker's options.
        Intent request = shadowOf(wizard).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        // The list is the second child of the picker's root view, so this line depends on the
        // picker's layout.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                // Clicks every row whose item equals name. A name not in the list clicks nothing,
                // and the wizard then gets the picker's result as it stands.
                shadowOf(list).performItemClick(i);
            }
        }
        // Hands the picker's result code and intent back to the wizard as if the picker had
        // finished.
        shadowOf(wizard).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Answers every step of the wizard, liking boys and music, and taps finish. */
    static void runWizard(FirstIntro wizard, String name, String mood) throws IOException {
        ((EditText) wizard.findViewById(R.id.nameuser)).setText(name);
        wizard.nextButton.performClick();
        int[] photos = {R.id.phototestpro, R.id.private1, R.id.private2, R.id.private3};
        // Photo 0 is the profile photo and 1 to 3 are the private ones. Next is pressed after the
        // profile photo and after the last private photo, so the three private photos share one
        // step.
        for (int i = 0; i < photos.length; i++) {
            picture(name + i + ".jpg");
            pickPhoto(wizard, photos[i], name + i + ".jpg");
            // Lets the upload started by the pick run before the next step.
            idle();
            if (i == 0 || i == 3) {
                wizard.nextButton.performClick();
            }
        }
        ((EditText) wizard.findViewById(R.id.descuseredit)).setText(mood);
        wizard.nextButton.performClick();
        wizard.nextButton.performClick();
        // Leaving the tastes step with nothing checked shows this dialog instead of moving on.
        assertEquals(wizard.getString(R.string.tastesdialogprofile), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((CheckBox) wizard.findViewById(R.id.boys)).setChecked(true);
        ((CheckBox) wizard.findViewById(R.id.music)).setChecked(true);
        wizard.nextButton.performClick();
        wizard.nextButton.performClick();
        // Lets the final writes and the change of screen happen before the caller checks them.
        idle();
    }
}
