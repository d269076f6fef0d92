// Stand-in for Firebase Dynamic Links (served, but it needs Google's servers, and the service was shut down in August 2025);
// the short link is the domain prefix and a stable hash of the long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {
    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * Unlike Firebase, which asks its servers to shorten the link and completes the task
         * later, this stub builds the short link on the device and returns a task that is already
         * finished.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null || !domainUriPrefix.startsWith("https://")) {
                return Tasks.forException(new IllegalArgumentException("A link and an https domain prefix are needed"));
            }
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(link.toString().getBytes(StandardCharsets.UTF_8));
                StringBuilder suffix = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    suffix.append(DIGITS.charAt((hash[i] & 0xff) % DIGITS.length()));
                }
                Uri shortLink = Uri.parse(domainUriPrefix.replaceAll("/+$", "") + "/" + suffix);
                return Tasks.forResult(() -> shortLink);
            } catch (NoSuchAlgorithmException e) {
                return Tasks.forException(e);
            }
        }
    }
}
