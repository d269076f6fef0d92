package net.soltedex.gasi.statastic.basketball.export.firebaseupload;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.tools.TaskFinishedListener;

/**
 * Uploads a group of local files into one Firebase Storage folder named by the group tag and tells
 * the listener once all of them have ended.
 */
public class UriUploadManager {

    private final String groupTag;
    private final List<UriUploadTask> uriUploadTasks = new ArrayList<>();

    public UriUploadManager(String groupTag) {
        this.groupTag = groupTag;
    }

    /**
     * An empty or null path is left out.
     */
    public void addUri(String localUri, String mimeType) {
        if (!TextUtils.isEmpty(localUri)) {
            uriUploadTasks.add(new UriUploadTask(localUri, mimeType));
        }
    }

    public void addUris(Collection<String> localUris, String mimeType) {
        for (String localUri : localUris) {
            addUri(localUri, mimeType);
        }
    }

    public List<UriUploadTask> getUriUploadTasks() {
        return uriUploadTasks;
    }

    public void clearUriUploadTasks() {
        uriUploadTasks.clear();
    }

    /**
     * Uploads every added file. The listener gets whether all succeeded and the download URL of
     * the last file (null if it failed or there was none).
     */
    public void startUploads(TaskFinishedListener listener) {
        List<UriUploadTask> tasks = new ArrayList<>(uriUploadTasks);
        if (tasks.isEmpty()) {
            listener.onFinished(true, null);
            return;
        }
        StorageReference folder = FirebaseStorage.getInstance().getReference().child(groupTag);
        int[] pending = {tasks.size()};
        for (UriUploadTask task : tasks) {
            task.upload(folder, () -> {
                if (--pending[0] > 0) {
                    return;
                }
                boolean allUploaded = true;
                for (UriUploadTask done : tasks) {
                    allUploaded &= done.isUploaded();
                }
                String lastRemoteUri = tasks.get(tasks.size() - 1).getRemoteUri();
                listener.onFinished(allUploaded, lastRemoteUri == null ? null : Uri.parse(lastRemoteUri));
            });
        }
    }
}
