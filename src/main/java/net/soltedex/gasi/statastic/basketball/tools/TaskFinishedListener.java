package net.soltedex.gasi.statastic.basketball.tools;

import android.net.Uri;

/**
 * Told once when a background task has ended.
 */
public interface TaskFinishedListener {

    void onFinished(boolean success, Uri uri);
}
