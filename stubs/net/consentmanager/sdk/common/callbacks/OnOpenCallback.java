// Stand-in for the consent platform's callback: the consent layer was opened.
package net.consentmanager.sdk.common.callbacks;

public interface OnOpenCallback {
    void onConsentLayerOpened();
}
