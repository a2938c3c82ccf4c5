// Stand-in for Firebase Instance ID: one token per install, kept in the app's preferences.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.UUID;

public class FirebaseInstanceId {
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public String getToken() {
        SharedPreferences preferences = FirebaseInitProvider.context.getSharedPreferences("firebase_iid", 0);
        String token = preferences.getString("token", null);
        // Never null here, while Firebase's getToken gives null until a token is ready.
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
