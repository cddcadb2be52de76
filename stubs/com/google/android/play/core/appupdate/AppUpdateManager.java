// Stand-in for Play's AppUpdateManager: a store that reports no update until a test sets one; it records started flows and completions, and tests push install states to its listeners.
package com.google.android.play.core.appupdate;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private static AppUpdateInfo info;
    private static final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private static final List<Integer> startedFlows = new ArrayList<>();
    private static boolean completed;
    static String packageName;

    static {
        reset();
    }

    AppUpdateManager() {}

    /**
     * Returns nothing and only records the call, where the real method returns a Task and restarts
     * the app to install the downloaded update.
     */
    public void completeUpdate() {
        completed = true;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(info);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    /** Records the flow's type and starts the store's update screen through the launcher (which takes the Intent itself, not an IntentSenderRequest). */
    public boolean startUpdateFlowForResult(AppUpdateInfo updateInfo, ActivityResultLauncher<Intent> launcher, AppUpdateOptions options) {
        startedFlows.add(options.appUpdateType());
        launcher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .setPackage("com.android.vending")
                .putExtra("updateType", options.appUpdateType()));
        // Always true, whatever the info or its allowed types say, where the real call reports
        // whether the flow started.
        return true;
    }

    /** Test hook: the update info the store reports from now on. */
    public static void setUpdateInfo(AppUpdateInfo updateInfo) {
        info = updateInfo;
    }

    /** Test hook: hands an install state with this status to every registered listener. */
    public static void pushInstallState(int status) {
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) listener.onStateUpdate(new InstallState(status));
    }

    /** Test hook: the types (AppUpdateType) of the flows started so far, in order. */
    public static List<Integer> startedFlows() {
        return new ArrayList<>(startedFlows);
    }

    /** Test hook: whether completeUpdate() was called. */
    public static boolean completeCalled() {
        return completed;
    }

    /** Test hook: back to no update, no listeners, no flows, not completed. */
    public static void reset() {
        info = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, null, 0);
        listeners.clear();
        startedFlows.clear();
        completed = false;
    }
}
