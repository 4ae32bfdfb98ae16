// Stand-in for Firebase's FirebaseApp: no network; see README.
package com.google.firebase;

import android.content.Context;

/** Remembers the application context for the other Firebase stand-ins; the latest call wins. */
public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Each call replaces the instance, while Firebase returns the existing default app on
        // later calls.
        instance = new FirebaseApp(applicationContext != null ? applicationContext : context);
        return instance;
    }

    /** Throws IllegalStateException before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized; call FirebaseApp.initializeApp(context) first");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
