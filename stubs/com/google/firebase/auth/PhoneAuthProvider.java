// Stand-in for Firebase Auth's phone verification: instead of an SMS it logs a six-digit code
// (and keeps the last one in lastCode), then calls onCodeSent on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;
import com.google.firebase.provider.FirebaseInitProvider;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static String lastCode;
    private static PhoneAuthProvider instance;
    private final Context context;
    private final Map<String, String[]> sent = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PhoneAuthProvider(Context context) {
        this.context = context;
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null || instance.context != FirebaseInitProvider.context) {
            instance = new PhoneAuthProvider(FirebaseInitProvider.context);
        }
        return instance;
    }

    /** Like Firebase, refuses an empty verification id or code. */
    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (verificationId == null || verificationId.isEmpty() || code == null || code.isEmpty()) {
            throw new IllegalArgumentException("A phone credential needs a verification id and a code");
        }
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "Not a phone number in E.164 form: " + phoneNumber)));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sent.put(verificationId, new String[]{phoneNumber, code});
        lastCode = code;
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": your code is " + code);
        final ForceResendingToken resendToken = token != null ? token : new ForceResendingToken();
        // Only onCodeSent follows, and the timeout and activity are ignored;
        // onVerificationCompleted is never called, unlike Firebase, which calls it when it can
        // verify the number without a typed code.
        main.post(() -> callbacks.onCodeSent(verificationId, resendToken));
    }

    /** The phone number that the credential's code was sent to, or null for a wrong code. */
    String phoneFor(PhoneAuthCredential credential) {
        String[] phoneAndCode = sent.get(credential.verificationId);
        // Sent codes are never dropped from the map, so one can be used any number of times.
        return phoneAndCode != null && phoneAndCode[1].equals(credential.smsCode) ? phoneAndCode[0] : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
