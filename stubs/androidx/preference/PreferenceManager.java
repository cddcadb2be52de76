// Stand-in for androidx's PreferenceManager: the default preferences are the same file as android.preference's.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager {
    private PreferenceManager() {}

    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
