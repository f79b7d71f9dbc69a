// Stand-in for Firebase Storage's com.google.firebase.storage.FirebaseStorage (firebase-storage is
// not served by any registry here). No bucket is reached: the root reference is a folder of the
// app's files, "firebase-storage".
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance(FirebaseApp app) {
        // Not cached per app, unlike Firebase.
        return new FirebaseStorage(app);
    }

    public StorageReference getReference() {
        return new StorageReference(new File(app.getApplicationContext().getFilesDir(), "firebase-storage"));
    }
}
