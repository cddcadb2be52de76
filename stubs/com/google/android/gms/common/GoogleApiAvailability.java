// Stand-in for Google Play services' GoogleApiAvailability: the device reports status 0 (available) unless a test sets another.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int status = 0;

    /** Test hook: the status every later isGooglePlayServicesAvailable(Context) reports (0 available, 1 missing, 2 update required, 3 disabled, 9 invalid, 18 updating). */
    public static void setStatus(int newStatus) {
        status = newStatus;
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Ignores the context and gives whatever setStatus last set, while the real method checks
        // the Play services installed on the device.
        return status;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9 || errorCode == 18;
    }

    /** Asks the user to install, update or enable Play services; the button opens its store page. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        String action = errorCode == 1 || errorCode == 9 ? "installed" : errorCode == 3 ? "enabled" : "updated";
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("This app needs Google Play services, which must be " + action + " on this device.")
                .setPositiveButton(errorCode == 3 ? "Enable" : errorCode == 1 || errorCode == 9 ? "Install" : "Update", (d, which) -> {
                    try {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")), requestCode);
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .create();
    }
}
