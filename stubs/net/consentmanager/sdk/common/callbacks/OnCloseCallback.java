// Stand-in for the consent platform's callback: the consent layer was closed.
package net.consentmanager.sdk.common.callbacks;

public interface OnCloseCallback {
    void onConsentLayerClosed();
}
