// Stand-in for the consentmanager.net CMP SDK and its server's layer: a dialog to accept or reject all, the choice kept in the app's preferences as a short consent string.
package net.consentmanager.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import net.consentmanager.sdk.common.CmpError;
import net.consentmanager.sdk.common.callbacks.OnCloseCallback;
import net.consentmanager.sdk.common.callbacks.OnErrorCallback;
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback;
import net.consentmanager.sdk.common.callbacks.OnOpenCallback;
import net.consentmanager.sdk.consentlayer.model.CmpConfig;

public class CmpManager {
    /** The stand-in's consent strings: everything accepted, everything rejected. */
    public static final String ACCEPTED_ALL = "cmp1:accept-all";
    public static final String REJECTED_ALL = "cmp1:reject-all";
    static final String PREFS = "cmp_standin";
    static final String KEY = "consentString";

    /** Told which button closed the layer ("acceptAll" or "rejectAll"). */
    public interface OnButtonClickedCallback {
        void onButtonClicked(String button);
    }

    /** Told whether the check found the layer needed. */
    public interface OnCheckIsConsentRequired {
        void onCheckIsConsentRequired(boolean required);
    }

    public static final class Companion {
        private Companion() {
        }

        /** Wipes the stored choice. */
        public static void reset(Context context) {
            prefs(context).edit().remove(KEY).commit();
        }
    }

    private final Context context;
    private final CmpConfig config;
    private OnOpenCallback onOpen;
    private OnCloseCallback onClose;
    private OnNotOpenedCallback onNotOpened;
    private OnErrorCallback onError;
    private OnButtonClickedCallback onButton;

    private CmpManager(Context context, CmpConfig config) {
        this.context = context;
        this.config = config;
    }

    public static CmpManager createInstance(Context context, CmpConfig config) {
        return new CmpManager(context, config);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setCallbacks(OnOpenCallback open, OnCloseCallback close, OnNotOpenedCallback notOpened,
                             OnErrorCallback error, OnButtonClickedCallback button) {
        onOpen = open;
        onClose = close;
        onNotOpened = notOpened;
        onError = error;
        onButton = button;
    }

    /** The stored consent string, "" when nothing is stored. */
    public String getConsentString() {
        return prefs(context).getString(KEY, "");
    }

    public String exportCmpString() {
        return getConsentString();
    }

    private boolean acceptedAll() {
        return ACCEPTED_ALL.equals(getConsentString());
    }

    /** The layer offers every vendor and purpose at once: "all". */
    public String getAllVendors() {
        return "all";
    }

    public String getEnabledVendors() {
        return acceptedAll() ? "all" : "";
    }

    public String getAllPurposes() {
        return "all";
    }

    public String getEnabledPurposes() {
        return acceptedAll() ? "all" : "";
    }

    /**
     * Ignores vendorId and answers for every vendor from the accept-all marker, unlike the real
     * SDK, which checks the given vendor; hasPurposeConsent treats purposeId the same way.
     */
    public boolean hasVendorConsent(String vendorId) {
        return acceptedAll();
    }

    public boolean hasPurposeConsent(String purposeId) {
        return acceptedAll();
    }

    /** Opens the layer when no choice is stored, else tells the not-opened callback. */
    public void checkAndOpenConsentLayer(Context context, OnCheckIsConsentRequired check) {
        boolean required = getConsentString().isEmpty();
        if (check != null) check.onCheckIsConsentRequired(required);
        if (required) openConsentLayer(context);
        else if (onNotOpened != null) onNotOpened.onConsentLayerNotOpened();
    }

    /** Shows the layer (an Activity is needed); Accept all / Reject all store the choice and close it. */
    public void openConsentLayer(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            if (onError != null) onError.onErrorOccurred(CmpError.ConsentLayerError, "The consent layer needs a running Activity");
            return;
        }
        String app = config.getAppName() == null ? "This app" : config.getAppName();
        // Shows a local two-button dialog in place of the real SDK's web consent layer loaded from
        // the consentmanager server, so no network is used and no per-purpose choice is possible.
        new AlertDialog.Builder(context)
                .setTitle("Privacy settings")
                .setMessage(app + " and its partners store and read data on this device for analytics and advertising. You can accept or reject all of it.")
                .setCancelable(false)
                .setPositiveButton("Accept all", (d, which) -> choose(ACCEPTED_ALL, "acceptAll"))
                .setNegativeButton("Reject all", (d, which) -> choose(REJECTED_ALL, "rejectAll"))
                .show();
        if (onOpen != null) onOpen.onConsentLayerOpened();
    }

    private void choose(String consentString, String button) {
        // Stores one of two fixed markers rather than an encoded consent string like the real
        // SDK's, so exported strings mean nothing outside this stub.
        prefs(context).edit().putString(KEY, consentString).commit();
        if (onButton != null) onButton.onButtonClicked(button);
        if (onClose != null) onClose.onConsentLayerClosed();
    }
}
