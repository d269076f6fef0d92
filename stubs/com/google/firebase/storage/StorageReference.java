// Stand-in for Firebase Storage (not served here); an object is a file under the app's files folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Only slashes at the start and end are stripped here, while Firebase also removes
        // repeated slashes inside the path.
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File target = new File(storage.root, path);
        long total = 0;
        // The whole copy runs on the calling thread before putFile returns, while Firebase uploads
        // in the background.
        try (InputStream in = storage.context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                }
            }
            source.setResult(new UploadTask.TaskSnapshot(total, total));
        } catch (IOException | SecurityException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        File file = new File(storage.root, path);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist: " + path));
        }
        // The token changes whenever the stored copy is written again.
        String token = UUID.nameUUIDFromBytes((file.getAbsolutePath() + ":" + file.lastModified()).getBytes()).toString();
        // Firebase gives an https download address, while this stub gives a file URI on the
        // device.
        return Tasks.forResult(Uri.fromFile(file).buildUpon()
                .appendQueryParameter("alt", "media")
                .appendQueryParameter("token", token)
                .build());
    }

    public Task<StorageMetadata> updateMetadata(StorageMetadata metadata) {
        if (!new File(storage.root, path).isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist: " + path));
        }
        // Nothing is stored, and the given metadata comes back as it is, while Firebase returns
        // the object's updated metadata.
        return Tasks.forResult(metadata);
    }
}
