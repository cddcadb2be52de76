/*
 * A single callback that receives the ConsentManager instance that fired it.
 */
package app.consent;

/**
 * Notified by ConsentManager when the consent layer closes or the consent is reset.
 */
public interface ConsentListener {
    void onConsentChanged(ConsentManager consentManager);
}
