/*
 * Forwards app events and user properties to Firebase Analytics, and keeps Firebase's collection
 * switch and consent flags in line with the user's consent for the Google Analytics vendor. The
 * constructor gets the Firebase instance only in config mode 1 and applies the consent choice
 * stored last time. onConsentChanged later applies the new choice and stores it for the next
 * start. Every public method returns early unless a Firebase instance was obtained. Events of type
 * "event" are renamed through a fixed table before logging, and other types are logged under their
 * own name.
 */
package app.consent;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.evbevex.web.ApplicationStart;

public class AnalyticsTracker implements ConsentListener {
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set only by the constructor, and true exactly when a Firebase instance exists; it gates all
     * three public methods.
     */
    private boolean analyticsEnabled = false;
    private ApplicationStart application;
    private Map sentEvents = new HashMap();

    public AnalyticsTracker(ApplicationStart application) {
        this.application = application;
        // In any other mode firebaseAnalytics stays null, so the tracker stays inert for its whole
        // life.
        if (application.getConfig().mode == 1) {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.application);

            if (firebaseAnalytics != null) {
                // Until onConsentChanged runs, the choice stored last time is applied. With nothing
                // stored, the default is denied.
                if (hadConsent()) {
                    setAnalyticsGranted();
                } else {
                    setAnalyticsDenied();
                }
            }
        }
        if (firebaseAnalytics != null) {
            this.analyticsEnabled = true;
        }
    }

    private void setAnalyticsDenied() {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            // Both storage types always get the same status; the granted path below mirrors this
            // with GRANTED.
            Map consentSettings = new EnumMap(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                FirebaseAnalytics.ConsentStatus.DENIED);
            firebaseAnalytics.setConsent(consentSettings);
        }
    }

    private void setAnalyticsGranted() {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            Map consentSettings = new EnumMap(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                FirebaseAnalytics.ConsentStatus.GRANTED);
            firebaseAnalytics.setConsent(consentSettings);
        }
    }

    /**
     * Only two names are mapped, e.g. "LOGIN" becomes "login". Any other name, such as "PURCHASE",
     * or a missing Firebase instance, gives "", and that empty name is still passed on to
     * logEvent.
     */
    private String mapEventName(String eventName) {
        if (firebaseAnalytics != null) {
            switch (eventName) {
                case "LOGIN": return "login";
                case "APP_OPEN": return "app_open";
            }
        }
        return "";
    }

    private boolean hadConsent() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(application);
        return sp.getBoolean("analyticsEventManagementHadConsent", false);
    }

    /**
     * Uses the same preference key that hadConsent reads.
     */
    private void saveConsent(boolean consent) {
        SharedPreferences.Editor editor =
            PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putBoolean("analyticsEventManagementHadConsent", consent);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a later hadConsent call sees the new value.
        editor.apply();
    }

    private void sendToFirebase(String eventName, Bundle eventData) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, eventData);
        }
        sentEvents.put(eventName, true);
    }

    private void logMappedEvent(String eventName, Bundle eventData) {
        sendToFirebase(mapEventName(eventName), eventData);
    }

    private void logRawEvent(String eventName, Bundle eventData) {
        sendToFirebase(eventName, eventData);
    }

    @Override
    public void onConsentChanged(ConsentManager consentManager) {
        if (!analyticsEnabled) { return; }

        // Consent is read per vendor, so only the GOOGLE_ANALYTICS entry drives both analytics and
        // ad storage.
        if (consentManager.hasConsent(ConsentVendor.GOOGLE_ANALYTICS)) {
            setAnalyticsGranted();
            saveConsent(true);
        } else {
            setAnalyticsDenied();
            saveConsent(false);
        }
    }

    public void trackEvent(String type, String eventName, Bundle eventData) {
        if (!analyticsEnabled) { return; }

        // The comparison is exact and case-sensitive, so "Event" takes the raw path, and a null
        // type throws NullPointerException.
        if (type.equals("event")) {
            logMappedEvent(eventName, eventData);
        } else {
            logRawEvent(eventName, eventData);
        }
    }

    public void setUserProperty(String name, String value) {
        if (!analyticsEnabled) { return; }
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty(name, value);
        }
    }
}
