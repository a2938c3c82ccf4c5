// Stand-in for Firebase Storage: files are kept under the app's files folder, in "storage/".
package com.google.firebase.storage;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        // A new object each call, while Firebase returns one per app.
        return new FirebaseStorage(new File(FirebaseInitProvider.context.getFilesDir(), "storage"));
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
