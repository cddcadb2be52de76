// Stand-in for the ad SDK's interstitial ad: loads arrive on the main looper as from a network; records loads and shows for tests.
package m4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import z3.m_2;

public class a_2 {
    /** A load the app asked for: the ad unit and the request it sent. */
    public record Load(String adUnitId, a4.a_2 request) {}

    private static final List<Load> loads = new ArrayList<>();
    private static int shown;
    private static int failuresLeft;

    private final String adUnitId;

    private a_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** load: delivers a new ad, or a failure while a test asked for them, on the main looper. */
    public static void b(Context context, String adUnitId, a4.a_2 request, b_2 callback) {
        boolean fail;
        synchronized (a_2.class) {
            loads.add(new Load(adUnitId, request));
            fail = failuresLeft > 0;
            if (fail) failuresLeft--;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) callback.a(new m_2("No fill."));
            else callback.b(new a_2(adUnitId));
        });
    }

    /** show */
    public void e(Activity activity) {
        synchronized (a_2.class) {
            shown++;
        }
    }

    /** Test hook: every load requested so far, oldest first. */
    public static synchronized List<Load> loads() {
        return new ArrayList<>(loads);
    }

    /** Test hook: how many ads were shown. */
    public static synchronized int shownCount() {
        return shown;
    }

    /** Test hook: the next n loads fail. */
    public static synchronized void failNextLoads(int n) {
        failuresLeft = n;
    }

    /** Test hook: forgets loads, shows and pending failures. */
    public static synchronized void reset() {
        loads.clear();
        shown = 0;
        failuresLeft = 0;
    }
}
