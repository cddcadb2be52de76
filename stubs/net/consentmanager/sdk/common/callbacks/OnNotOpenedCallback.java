// Stand-in for the consent platform's callback: the consent layer was not opened because a choice is stored.
package net.consentmanager.sdk.common.callbacks;

public interface OnNotOpenedCallback {
    void onConsentLayerNotOpened();
}
