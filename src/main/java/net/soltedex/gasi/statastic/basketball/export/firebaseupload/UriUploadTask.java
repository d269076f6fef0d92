package net.soltedex.gasi.statastic.basketball.export.firebaseupload;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * The upload of one local file; once uploaded it knows the file's download URL.
 */
public class UriUploadTask {

    private static final String TAG = UriUploadTask.class.getCanonicalName();

    private final String localUri;
    private final String mimeType;
    private String remoteUri;
    private boolean uploaded = false;

    UriUploadTask(String localUri, String mimeType) {
        this.localUri = localUri;
        this.mimeType = mimeType;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public String getLocalUri() {
        return localUri;
    }

    /**
     * The download URL, null until the upload has succeeded.
     */
    public String getRemoteUri() {
        return remoteUri;
    }

    /**
     * Uploads the file into the folder under its own name, sets its content type and asks for its
     * download URL; then runs onDone, whether this worked or not.
     */
    void upload(StorageReference folder, Runnable onDone) {
        File file = new File(localUri);
        StorageReference fileRef = folder.child(file.getName());
        fileRef.putFile(Uri.fromFile(file))
                .addOnSuccessListener(taskSnapshot -> fileRef.updateMetadata(new StorageMetadata.Builder().setContentType(mimeType).build())
                        .continueWithTask(task -> fileRef.getDownloadUrl())
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                remoteUri = task.getResult().toString();
                                uploaded = true;
                            } else {
                                Log.e(TAG, "No download url for " + localUri, task.getException());
                            }
                            onDone.run();
                        }))
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Upload failed: " + localUri, e);
                    onDone.run();
                });
    }
}
