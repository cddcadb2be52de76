/*
 * Answers one DeviceInfoKey at a time. Device facts come from Settings.Secure, Build, Runtime, the
 * default TimeZone and the default Locale. App facts come from the PackageManager entry for this
 * package, and dark mode from the current resource configuration. Every answer is returned as a
 * String, so numbers and booleans are turned into text.
 */
package app.consent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads one value about the device or this app. Unknown values give an empty string.
 */
public abstract class DeviceInfo {
    public static String getValue(Context context, DeviceInfoKey key) {
        switch (key) {
            case DEVICE_ID:
                // ANDROID_ID can come back null, so it is replaced before returning.
                String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                return id != null ? id : "";
            case DEVICE_VERSION:
                return String.valueOf(Build.VERSION.SDK_INT);
            case DEVICE_SYSTEM_VERSION:
                return Build.VERSION.RELEASE;
            case DEVICE_MANUFACTURE:
                return Build.MANUFACTURER;
            case DEVICE_HARDWARE_MODEL:
                return Build.MODEL;
            case DEVICE_NUMBER_OF_PROCESSORS:
                return String.valueOf(Runtime.getRuntime().availableProcessors());
            case APP_VERSION:
            case APP_BUILD:
                // Both app keys share one package lookup. Any exception from it, such as the own
                // package not being found, yields "" for either key.
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // APP_VERSION gives versionName. APP_BUILD gives the long version code as
                    // text, so a code of 42 becomes "42".
                    return key == DeviceInfoKey.APP_VERSION ? info.versionName : String.valueOf(info.getLongVersionCode());
                } catch (Exception e) {
                    return "";
                }
            case TIMEZONE_ID:
                return TimeZone.getDefault().getID();
            case LANGUAGE_CODE:
                return Locale.getDefault().getLanguage();
            case COUNTRY_CODE:
                return Locale.getDefault().getCountry();
            case DARK_MODE_ENABLED:
                // Only the night bits of uiMode are kept. The result is "true" just for
                // UI_MODE_NIGHT_YES; UI_MODE_NIGHT_NO and an undefined mode both give "false".
                int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                return String.valueOf(night == Configuration.UI_MODE_NIGHT_YES);
        }
        // Reached by any key that has no case above.
        return "";
    }
}
