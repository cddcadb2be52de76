package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.consentmanager.sdk.CmpManager;
import net.consentmanager.sdk.common.CmpError;
import net.consentmanager.sdk.common.callbacks.OnCloseCallback;
import net.consentmanager.sdk.common.callbacks.OnErrorCallback;
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback;
import net.consentmanager.sdk.common.callbacks.OnOpenCallback;
import net.consentmanager.sdk.consentlayer.model.CmpConfig;

/**
 * Wraps CmpManager. It notifies listeners on close and reset, and mirrors the exported consent
 * string to preferences and the web view.
 */
public class ConsentManager {
    private final CmpManager cmpManager;
    private Context context;
    /**
     * While this is null, exportConsent only writes preferences.
     */
    private WebView webView;
    private List<ConsentListener> callbacks;

    public ConsentManager(Context context, String language) {
        this.callbacks = new ArrayList<>();
        this.context = context;

        // create and initialise cmp manager
        CmpConfig cmpConfig = CmpConfig.INSTANCE;
        cmpConfig.setId("YOUR_CMP_ID");
        cmpConfig.setDomain("delivery.consentmanager.net");
        cmpConfig.setAppName("Sample App");
        cmpConfig.setLanguage(language);
        cmpConfig.setTimeout(4000);

        cmpManager = CmpManager.createInstance(this.context, cmpConfig);
        // Callbacks are registered before checkAndOpenConsentLayer, so the outcome of that first
        // check reaches them.
        cmpManager.setCallbacks(createOpenCallback(), createCloseCallback(), createNotOpenedCallback(), createErrorCallback(), null);

        // show consent layer, if needed
        cmpManager.checkAndOpenConsentLayer(this.context,null);
    }

    private OnNotOpenedCallback createNotOpenedCallback() {
        return new OnNotOpenedCallback() {
            @Override
            public void onConsentLayerNotOpened() {
                // The layer is reopened only when no consent string is stored.
                if (cmpManager.getConsentString().equals("")) {
                    openConsentLayer();
                }
            }
        };
    }

    private OnCloseCallback createCloseCallback() {
        return new OnCloseCallback() {
            @Override
            public void onConsentLayerClosed() {
                // Listeners run before the export, so they see the new consent before preferences
                // and the web view are updated.
                notifyCallbacks();
                exportConsent();
            }
        };
    }

    private OnErrorCallback createErrorCallback() {
        return new OnErrorCallback() {
            @Override
            public void onErrorOccurred(CmpError cmpError, String message) {
            }
        };
    }

    private OnOpenCallback createOpenCallback() {
        return new OnOpenCallback() {
            @Override
            public void onConsentLayerOpened() {
            }
        };
    }

    private void notifyCallbacks() {
        // addCallback must not be called from inside onConsentChanged, because this list is being
        // iterated. Null entries are skipped.
        Iterator<ConsentListener> iterator = callbacks.listIterator();
        while (iterator.hasNext()) {
            ConsentListener consentListener = iterator.next();
            if (consentListener != null) {
                consentListener.onConsentChanged(this);
            }
        }
    }

    public void addCallback(ConsentListener callback) {
        // Duplicates are kept and notified once per entry.
        this.callbacks.add(callback);
    }

    public String exportConsent() {
        // This runs on every call, even when nothing changed. apply() writes asynchronously.
        String webViewConsent = cmpManager.exportCmpString();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Android treats putString with null as removing the key.
        editor.putString("cmpWebViewSync", webViewConsent);
        editor.apply();

        // sync with web view, if present
        if (this.webView != null) {
            // escape the consent string so it stays inside the JavaScript string literal
            String escapedConsent = webViewConsent == null
                    ? null
                    : webViewConsent.replace("\\", "\\\\").replace("'", "\\'");
            // WebView requires this call on the UI thread. The typeof guard makes pages without
            // the bridge log instead of throwing.
            this.webView.evaluateJavascript(
                "typeof __appInterface !== 'undefined' ? __appInterface('sendAppConsentToWebView', '" + escapedConsent + "') : console.log('app interface not available')", null
            );
        }

        return  webViewConsent;
    }

    /**
     * Returns true only when the vendor has consent and at least one of its purposes does.
     */
    public boolean hasConsent(ConsentVendor vendor) {

        boolean result = false;
        if (cmpManager.hasVendorConsent(vendor.getId())) {
            for (Map.Entry<String, ConsentVendor.Purpose> purpose : vendor.getPurposes().entrySet()) {
                if (cmpManager.hasPurposeConsent(purpose.getKey())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * If there is no consent at all saved and user wants to give some, open consent layer.
     * If there is no consent at all saved and user does not want to give some, do nothing.
     * If there is already some consent saved, export it.
     *
     * @param isConsentWantedByUser :boolean
     */
    public void onConsentChanged(boolean isConsentWantedByUser) {
        // isConsentEmpty already exports, so the non-empty branch exports a second time.
        if (this.isConsentEmpty()) {
            if (isConsentWantedByUser) {
                this.openConsentLayer();
            }
        } else {
            exportConsent();
        }
    }

    public boolean hasPurposeConsent(String purposeId) {
        return cmpManager.hasPurposeConsent(purposeId);
    }

    public boolean hasVendorConsent(String vendorId) {
        return cmpManager.hasVendorConsent(vendorId);
    }

    public boolean isConsentEmpty() {
        // Checking emptiness also writes preferences and pushes to the web view.
        String consentString = this.exportConsent();
        return consentString.isEmpty();
    }

    /**
     * Opens the consent layer.
     */
    public void openConsentLayer() {
        cmpManager.openConsentLayer(context);
    }

    /**
     * Wipes all consents previously configured and notifies the callbacks.
     */
    public void resetConsent() {
        // The reset is followed by notification but not by an export. The stored preference and
        // the web view keep the old string until the next export.
        CmpManager.Companion.reset(context);
        this.notifyCallbacks();
    }

    /**
     * Keep the reference to the app's web view so that the consent string can be synced when changed.
     *
     * @param webView: WebView
     */
    public void setWebView(WebView webView) {
        // The field is set first so that the current consent reaches the new web view at once.
        // Passing null stops syncing.
        this.webView = webView;
        this.exportConsent();
    }
}
