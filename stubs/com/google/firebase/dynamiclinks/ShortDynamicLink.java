// Stand-in for Firebase Dynamic Links (served, but it needs Google's servers, and the service was shut down in August 2025).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
