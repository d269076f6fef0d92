// Stand-in for Firebase Storage (not served here); stores the files under the app's files folder.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    final Context context;
    final File root;

    private FirebaseStorage(Context context) {
        this.context = context;
        this.root = new File(context.getFilesDir(), "firebase-storage");
    }

    public static FirebaseStorage getInstance() {
        // Firebase finds the app through its own start-up provider; without one the running Application is asked.
        try {
            return new FirebaseStorage((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
