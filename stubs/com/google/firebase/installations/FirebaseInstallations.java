// Stand-in for Firebase Installations: the installation id is made once per install (a random UUID) and kept in the app's private preferences.
package com.google.firebase.installations;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import a6.h_2;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    /** A task that succeeds with this install's id. */
    public h_2 getId() {
        try {
            SharedPreferences prefs = ActivityThread.currentApplication()
                    .getSharedPreferences("firebase_installations", Context.MODE_PRIVATE);
            synchronized (this) {
                String id = prefs.getString("fid", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("fid", id).commit();
                }
                return h_2.forResult(id);
            }
        } catch (RuntimeException e) {
            return h_2.forException(e);
        }
    }
}
