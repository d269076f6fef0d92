/*
 * Feeds local files to an upload manager and checks the result. The null path is dropped, each
 * remaining file gets an uploaded task with its own token-bearing remote URI, and the completion
 * callback reports success together with the URI of the last task. The callback runs through the
 * main looper, so the test idles the looper before reading results.
 */
package net.soltedex.gasi.statastic.basketball.export.firebaseupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UriUploadManagerTest {

    private static String writeFile(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file's content is its own name, so the two files differ.
            out.write(name.getBytes());
        }
        return file.getAbsolutePath();
    }

    @Test
    public void uploaderHandsBackOneRemoteUriPerFile() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        UriUploadManager manager = new UriUploadManager("group-1");
        manager.addUri(writeFile(context, "scoretrend.png"), "image/png");
        // A null path is expected to add no task, leaving 2 tasks from 3 calls.
        manager.addUri(null, "image/png");
        manager.addUris(Collections.singletonList(writeFile(context, "index.html")), "text/html");
        List<Object> results = new ArrayList<>();

        // The callback appends success and URI, so results holds pairs: index 0 is a success flag
        // and index 1 its URI.
        manager.startUploads((success, uri) -> {
            results.add(success);
            results.add(uri);
        });
        // Runs the work posted to the main looper; without this the callback and task states would
        // not be updated before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        List<UriUploadTask> tasks = manager.getUriUploadTasks();
        assertEquals(2, tasks.size());
        assertEquals(true, results.get(0));
        for (UriUploadTask task : tasks) {
            assertTrue(task.isUploaded());
            assertTrue(task.getRemoteUri().contains("&token="));
        }
        assertNotEquals(tasks.get(0).getRemoteUri(), tasks.get(1).getRemoteUri());
        // The URI the callback reports equals the second task's remote URI.
        assertEquals(Uri.parse(tasks.get(1).getRemoteUri()), results.get(1));
    }
}
