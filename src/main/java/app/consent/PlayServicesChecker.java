/*
 * Checks whether Google Play services are available and, when asked and the error is
 * user-resolvable, shows the library's resolution dialog on the given Activity. checkedStatus
 * stays -1 until one check sees success; after that it is 1 and suppresses later dialogs.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker {
    public int checkedStatus = -1;

    public int getPlayServicesStatus(Context c) {
        return c != null ? GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(c) : 10;
    }

    public void checkAndPrompt(Context context, boolean askForUpdate) {
        int playStatus = getPlayServicesStatus(context);

        // 0 means play services are available
        if (playStatus == 0) {
            checkedStatus = 1;
        }

        // Once a success has been recorded, later failures show no dialog.
        if (checkedStatus == -1) {
            if (askForUpdate && GoogleApiAvailability.getInstance().isUserResolvableError(playStatus)) {
                // The context must be an Activity here, or the cast throws.
                GoogleApiAvailability.getInstance().getErrorDialog((Activity) context
                        , playStatus
                        , 9000).show();
            }
        }
    }
}
