// Stand-in for Firebase Realtime Database: one in-memory tree for the whole app, standing for the
// server. Writes take effect at once; listeners are posted to the main thread, as Firebase does.
// Its security rules allow every read but those of the paths in refusedReads.
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Context context;
    final Map<String, Object> root = new TreeMap<>();
    final Handler mainThread = new Handler(Looper.getMainLooper());
    public final Set<String> refusedReads = new HashSet<>();

    private FirebaseDatabase(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseDatabase getInstance() {
        // A changed provider context gives a new, empty tree in this stub, while Firebase keeps
        // one instance per app for the whole process.
        if (instance == null || instance.context != FirebaseInitProvider.context) {
            instance = new FirebaseDatabase(FirebaseInitProvider.context);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }
}
