// Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common is not served by any
// registry here): initializeApp keeps the application context, which the storage stand-in uses.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp(context.getApplicationContext());
    }

    public Context getApplicationContext() {
        return context;
    }
}
