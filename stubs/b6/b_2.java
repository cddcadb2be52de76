// Stand-in for Play's AppUpdateManager: a store that reports no update until a test sets one; it records started flows and completions, and tests push install states to its listeners.
package b6;

import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private static a_2 info;
    private static final List<d6.a_2> listeners = new ArrayList<>();
    private static final List<Integer> startedFlows = new ArrayList<>();
    private static boolean completed;
    static String packageName;

    static {
        reset();
    }

    b_2() {}

    /** completeUpdate */
    public void a() {
        completed = true;
    }

    /** getAppUpdateInfo */
    public a6.h_2 b() {
        return a6.h_2.forResult(info);
    }

    /** registerListener */
    public void c(d6.a_2 listener) {
        listeners.add(listener);
    }

    /** startUpdateFlowForResult: records the flow's type and starts the store's update screen through the launcher. */
    public boolean d(a_2 updateInfo, e.c_2 launcher, d_2 options) {
        startedFlows.add(options.getType());
        launcher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .setPackage("com.android.vending")
                .putExtra("updateType", options.getType()));
        return true;
    }

    /** Test hook: the update info the store reports from now on. */
    public static void setUpdateInfo(a_2 updateInfo) {
        info = updateInfo;
    }

    /** Test hook: hands an install state with this status to every registered listener. */
    public static void pushInstallState(int status) {
        for (d6.a_2 listener : new ArrayList<>(listeners)) listener.a(new InstallState(status));
    }

    /** Test hook: the types (AppUpdateType) of the flows started so far, in order. */
    public static List<Integer> startedFlows() {
        return new ArrayList<>(startedFlows);
    }

    /** Test hook: whether a() (complete the update) was called. */
    public static boolean completeCalled() {
        return completed;
    }

    /** Test hook: back to no update, no listeners, no flows, not completed. */
    public static void reset() {
        info = new a_2(UpdateAvailability.UPDATE_NOT_AVAILABLE, null, 0);
        listeners.clear();
        startedFlows.clear();
        completed = false;
    }
}
