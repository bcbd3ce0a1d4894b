// Stand-in for Firebase Storage's FirebaseStorage (not served by the registry): the buckets are
// folders under the app's files dir, storage/<bucket>/.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(FirebaseApp app) {
        root = new File(app.getApplicationContext().getFilesDir(), "storage");
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(FirebaseApp.getInstance());
    }

    /** A gs://bucket/path address. */
    public StorageReference getReferenceFromUrl(String url) {
        // The scheme is not checked here, unlike the real call.
        Uri uri = Uri.parse(url);
        return new StorageReference(new File(root, uri.getAuthority()), uri.getPath());
    }
}
