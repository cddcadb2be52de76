// Stand-in for Play's AppUpdateManagerFactory: one update manager per process.
package b6;

import android.content.Context;

public final class c_2 {
    private static final b_2 manager = new b_2();

    private c_2() {}

    /** create */
    public static b_2 a(Context context) {
        b_2.packageName = context.getPackageName();
        return manager;
    }
}
