// Stand-in for Firebase Auth, phone sign-in only: it signs in with the code that
// PhoneAuthProvider "texted" for the verification, and gives one uid per phone number.
package com.google.firebase.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.provider.FirebaseInitProvider;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Context context;
    private FirebaseUser currentUser;

    private FirebaseAuth(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || instance.context != FirebaseInitProvider.context) {
            instance = new FirebaseAuth(FirebaseInitProvider.context);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<FirebaseUser> source = new TaskCompletionSource<>();
        String phone = PhoneAuthProvider.getInstance().phoneFor(credential);
        if (phone == null) {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE", "The verification code is not the one sent"));
        } else {
            // The uid is a name-based UUID of the phone's UTF-8 bytes with hyphens removed, so one
            // phone always gets the same 32 hex digits; real Firebase assigns its own ids.
            String uid = UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            currentUser = new FirebaseUser(uid);
            source.setResult(currentUser);
        }
        return source.getTask();
    }
}
