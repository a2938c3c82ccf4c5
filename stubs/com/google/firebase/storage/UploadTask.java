// Stand-in for Firebase Storage's upload: it copies the file to its storage path in the next turn
// of the main thread, telling the progress listeners after each block, then success or failure.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(final Uri source, final File target) {
        // The copy runs on the main thread here, not in the background as in Firebase, and the
        // source is read as a file path, so content URIs that Firebase opens fail.
        new Handler(Looper.getMainLooper()).post(() -> upload(new File(source.getPath()), target));
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        // A listener added after the copy has run is never called, while Firebase calls it at once
        // with the result.
        successListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    private void upload(File source, File target) {
        TaskSnapshot snapshot = new TaskSnapshot(Uri.fromFile(target), source.length());
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] block = new byte[64 * 1024];
            for (int n; (n = in.read(block)) > 0; ) {
                out.write(block, 0, n);
                snapshot.bytesTransferred += n;
                for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                    listener.onProgress(snapshot);
                }
            }
        } catch (IOException e) {
            target.delete();
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(e);
            }
            return;
        }
        for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
            listener.onSuccess(snapshot);
        }
    }

    public static class TaskSnapshot {
        private final Uri downloadUrl;
        private final long totalByteCount;
        private long bytesTransferred;

        TaskSnapshot(Uri downloadUrl, long totalByteCount) {
            this.downloadUrl = downloadUrl;
            this.totalByteCount = totalByteCount;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
