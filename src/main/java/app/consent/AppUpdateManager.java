/*
 * Decides whether to show a Play in-app update prompt, and of which kind, through the Play Core
 * update manager. Its thresholds start from built-in defaults and are replaced by remote config
 * when that config is non-null. checkForFlexibleUpdate checks the enabled flag and the prompt
 * interval kept in SharedPreferences, then fetches update info asynchronously and prefers an
 * immediate flow to a flexible one; checkForImmediateUpdate only resumes a developer-triggered
 * update already in progress. Both go through startUpdate, which stores the prompt time, registers
 * an install-state listener that calls completeUpdate once the download finishes, and launches the
 * flow through the activity-result launcher. The constructor needs a ComponentActivity as its
 * context and, as with any registerForActivityResult call, must run before that activity is
 * started.
 */
package app.consent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import kotlin.Unit;

import org.evbevex.firebaseRemoteConfig.AppUpdaterConfig;
import org.evbevex.firebaseRemoteConfig.FirebaseRemoteConfigWrapper;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AppUpdateManager {
    private final String TAG;
    /**
     * Defaults to false and is set only from remote config, so with no config neither check does
     * anything.
     */
    private boolean enabled;
    /**
     * Minimum number of whole days between two prompts from checkForFlexibleUpdate; the default is
     * 7.
     */
    private int promptIntervalDays;
    /**
     * A flexible update is offered only once the store reports the installed version at least this
     * many days stale; the default is 14.
     */
    private int flexibleStalenessDays;
    private int immediateStalenessDays;
    /**
     * Updates whose priority is at or above this value may go immediate whatever their staleness;
     * lower ones need at least immediateStalenessDays, which defaults to 90.
     */
    private int priorityThreshold;
    /**
     * Fully qualified because this class has the same simple name as the Play Core type.
     */
    private final com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    private final ActivityResultLauncher<Intent> updateLauncher;
    /**
     * Private preferences file whose only key here is lastUpdatePromptTime, in epoch milliseconds.
     */
    private final SharedPreferences preferences;
    private final AppUpdaterConfig config;

    // Callback if an error occurs while fetching update info
    private static void onCheckFailure(AppUpdateManager manager, Exception it) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
    }

    // Handles the result of the update flow
    private static void onActivityResult(AppUpdateManager manager, ActivityResult result) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
    }

    // Creates a listener to handle updates to the installation state of the app update.
    private InstallStateUpdatedListener createInstallStateListener() {
        return state -> onInstallStateUpdated(this, state);
    }

    // Called when the installation state changes
    private static void onInstallStateUpdated(AppUpdateManager manager, InstallState state) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(state, "state");

        // Only DOWNLOADED leads to an action; DOWNLOADING and every other status fall through
        // without effect.
        int status = state.installStatus();
        switch (status) {
            case InstallStatus.DOWNLOADING: {
                break;
            }
            case InstallStatus.DOWNLOADED: {
                // the update is downloaded, install it
                manager.appUpdateManager.completeUpdate();
                break;
            }
        }
    }

    // Starts the update flow with the given update type.
    private final void startUpdate(AppUpdateInfo appUpdateInfo, int updateType) {
        // Stored before the flow opens, so the interval restarts even if the user declines or the
        // launch fails.
        recordPromptTime();

        InstallStateUpdatedListener listener = createInstallStateListener();
        // Registered before launching, so a DOWNLOADED state reported during the flow is not
        // missed.
        this.appUpdateManager.registerListener(listener);

        this.appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                this.updateLauncher,
                AppUpdateOptions
                        .newBuilder(updateType)
                        .build());
    }

    // Records the current time when the prompt is shown
    private void recordPromptTime() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("lastUpdatePromptTime", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * True only for an available update that is stale enough and allows the flexible type. With
     * the default of 14, staleness 20 passes and 10 fails; a null staleness becomes -1 and fails
     * for any non-negative threshold.
     */
    private boolean canStartFlexible(AppUpdateInfo info) {
        int updateAvailability = info.updateAvailability();

        boolean result = false;
        if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE) {
            Number clientVersionStalenessDays = info.clientVersionStalenessDays();
            if ((clientVersionStalenessDays == null ? Integer.valueOf(-1) : clientVersionStalenessDays).intValue()
                    >= flexibleStalenessDays && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * High-priority updates skip the staleness test, but the immediate type must still be allowed.
     * With the defaults 3 and 90, priority 4 goes straight to the IMMEDIATE check, priority 1 at
     * 30 days returns false, and priority 1 at 100 days reaches the check. A null staleness
     * becomes -1 and blocks every low-priority update.
     */
    private boolean canStartImmediate(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (info.updatePriority() < this.priorityThreshold) {
                Number clientVersionStalenessDays = info.clientVersionStalenessDays();
                if ((clientVersionStalenessDays == null ? Integer.valueOf(-1) : clientVersionStalenessDays).intValue()
                        < this.immediateStalenessDays) {
                    return false;
                }
            }

            if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                return true;
            }
        }

        return false;
    }

    private boolean isPromptIntervalElapsed() {
        long lastUpdateTime = this.preferences.getLong("lastUpdatePromptTime", 0L);
        long timeElapsed = System.currentTimeMillis() - lastUpdateTime;
        // Integer division drops partial days, so 6.9 elapsed days count as 6 and fail the default
        // of 7. With no stored time the default 0 makes the elapsed span reach back to the epoch,
        // so the first check passes for any interval shorter than that.
        return (timeElapsed / 86400000L) >= (long) promptIntervalDays;
    }

    private boolean isInProgress(AppUpdateInfo info) {
        // Matches an update flow started by the app that Play still reports as running;
        // checkForImmediateUpdate uses this to resume it.
        return info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
    }

    /**
     * Adapts a Task success value to the Kotlin-style callback; the value is passed on unchecked
     * and the callback's Unit result is dropped.
     */
    static private final void invokeSuccessCallback(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    /**
     * Like onCheckFailure, this drops the error from the flexible check without further action.
     */
    private static final void onFlexibleCheckFailure(AppUpdateManager manager, Exception it) {
        Intrinsics.checkNotNullParameter(manager, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
    }

    private static final void invokeFlexibleSuccessCallback(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    /**
     * Resumes an immediate update but never starts one: no interval, priority or staleness rule
     * applies here. A listener is registered before the info arrives, so a download already under
     * way can still be completed.
     */
    public final void checkForImmediateUpdate() {
        if (this.enabled) {
            InstallStateUpdatedListener stateListener = createInstallStateListener();
            appUpdateManager.registerListener(stateListener);

            Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
            final class ImmediateUpdateCallback extends Lambda implements Function1 {
                ImmediateUpdateCallback() {
                    super(1);
                }

                public final void invoke(AppUpdateInfo info) {
                    AppUpdateManager manager = AppUpdateManager.this;
                    // Task success values are expected to be non-null here; this check throws if
                    // one is not.
                    Intrinsics.checkNotNull(info);

                    if (manager.isInProgress(info)) {
                        AppUpdateManager.this.startUpdate(info, AppUpdateType.IMMEDIATE);
                    }
                }

                @Override
                public Object invoke(Object o) {
                    invoke((AppUpdateInfo) o);
                    return Unit.INSTANCE;
                }
            };
            final Function1 callback = new ImmediateUpdateCallback();
            task
                    .addOnSuccessListener(value -> invokeSuccessCallback(callback, value))
                    .addOnFailureListener(exception -> onCheckFailure(this, exception));
        }
    }

    /**
     * Fetches no update info at all until isPromptIntervalElapsed passes, so prompts come at most
     * once per interval.
     */
    public final void checkForFlexibleUpdate() {
        if (this.enabled) {
            if (isPromptIntervalElapsed()) {
                Task<AppUpdateInfo> task = this.appUpdateManager.getAppUpdateInfo();
                final class FlexibleUpdateCallback extends Lambda implements Function1 {
                    FlexibleUpdateCallback() {
                        super(1);
                    }

                    public final void invoke(AppUpdateInfo info) {
                        AppUpdateManager manager = AppUpdateManager.this;
                        Intrinsics.checkNotNull(info);
                        // Immediate is tried first, so an update that qualifies for both blocks
                        // the app rather than downloading in the background.
                        if (manager.canStartImmediate(info)) {
                            manager.startUpdate(info, AppUpdateType.IMMEDIATE);
                        } else if (manager.canStartFlexible(info)) {
                            manager.startUpdate(info, AppUpdateType.FLEXIBLE);
                        }
                    }

                    @Override
                    public Object invoke(Object o) {
                        invoke((AppUpdateInfo) o);
                        return Unit.INSTANCE;
                    }
                }
                final Function1 callback = new FlexibleUpdateCallback();
                task
                        .addOnSuccessListener(value -> invokeFlexibleSuccessCallback(callback, value))
                        .addOnFailureListener(exception -> onFlexibleCheckFailure(this, exception));
            }
        }
    }

    /**
     * Defaults are set first, and remote values overwrite them only when getAppUpdaterConfig
     * returns non-null.
     */
    public AppUpdateManager(Context context,
            FirebaseRemoteConfigWrapper firebaseRemoteConfigWrapper) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(firebaseRemoteConfigWrapper, "firebaseRemoteConfigWrapper");

        this.promptIntervalDays = 7;
        this.flexibleStalenessDays = 14;
        this.immediateStalenessDays = 90;
        this.priorityThreshold = 3;
        this.TAG = "InAppUpdate";

        com.google.android.play.core.appupdate.AppUpdateManager manager = AppUpdateManagerFactory.create(context);
        Intrinsics.checkNotNullExpressionValue(manager, "create(...)");
        this.appUpdateManager = manager;

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("InAppUpdatePreferences", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.preferences = sharedPreferences;

        AppUpdaterConfig appUpdaterConfig = firebaseRemoteConfigWrapper.getAppUpdaterConfig();

        this.config = appUpdaterConfig;

        // Throws ClassCastException unless the context is a ComponentActivity.
        this.updateLauncher = ((ComponentActivity) context)
                .registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                        result -> onActivityResult(this, result));

        // With a null config, enabled stays false, so the default thresholds are kept but never
        // consulted.
        if (config != null) {
            // override with remote config
            this.enabled = config.isFeatureEnabled();
            this.promptIntervalDays = config.getAskEveryXDays();
            this.flexibleStalenessDays = config.getDaysUntilFlexibleUpdate();
            this.immediateStalenessDays = config.getDaysUntilImmediateUpdate();
            this.priorityThreshold = config.getImmediateUpdatePriorityTreshold();
        }
    }
}
