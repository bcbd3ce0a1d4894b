// Stand-in for Firebase Realtime Database's FirebaseDatabase (not served by the registry): the
// database is one JSON file, database.json, in the app's files dir.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseDatabase {
    private final File file;

    private FirebaseDatabase(FirebaseApp app) {
        file = new File(app.getApplicationContext().getFilesDir(), "database.json");
    }

    /**
     * A new instance per call, unlike the real cached one.
     */
    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(FirebaseApp.getInstance());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(file, new String[0]);
    }
}
