// Stand-in for Firebase's FirebaseInstanceId: no network; see README.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * The token is a random UUID made on first use and kept in the app's SharedPreferences, so it
 * stays the same for the install.
 */
public final class FirebaseInstanceId {
    private static final String PREFS_NAME = "firebase_instance_id_stand_in";
    private static final String KEY_TOKEN = "token";

    private FirebaseInstanceId() {
    }

    /**
     * Never fails here, while Firebase throws IllegalStateException when no default app exists;
     * this stub reports that through getInstanceId's task instead.
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    /** Fails with IllegalStateException when FirebaseApp.initializeApp has not been called. */
    public Task<InstanceIdResult> getInstanceId() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            return Task.forException(e);
        }
        return Task.forResult(new InstanceIdResult(getOrCreateToken(context)));
    }

    private static synchronized String getOrCreateToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
