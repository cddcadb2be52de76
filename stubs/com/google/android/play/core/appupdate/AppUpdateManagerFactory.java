// Stand-in for Play's AppUpdateManagerFactory: one update manager per process.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private static final AppUpdateManager manager = new AppUpdateManager();

    private AppUpdateManagerFactory() {}

    public static AppUpdateManager create(Context context) {
        AppUpdateManager.packageName = context.getPackageName();
        return manager;
    }
}
