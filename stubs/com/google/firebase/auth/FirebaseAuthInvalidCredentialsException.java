// Stand-in for Firebase Auth's wrong-credential exception.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        // The error code is only folded into the message, and there is no getErrorCode here as
        // there is in Firebase.
        super(errorCode + ": " + message);
    }
}
