// Stand-in for Firebase Installations: the installation id is made once per install (a random UUID) and kept in the app's private preferences.
package com.google.firebase.installations;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    /** A task that succeeds with this install's id. */
    public Task<String> getId() {
        try {
            SharedPreferences prefs = ActivityThread.currentApplication()
                    .getSharedPreferences("firebase_installations", Context.MODE_PRIVATE);
            synchronized (this) {
                String id = prefs.getString("fid", null);
                if (id == null) {
                    // A UUID string, while a real installation id is a 22-character base64 value
                    // made by the service.
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("fid", id).commit();
                }
                return Tasks.forResult(id);
            }
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
