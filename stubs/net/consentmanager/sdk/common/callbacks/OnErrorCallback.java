// Stand-in for the consent platform's error callback.
package net.consentmanager.sdk.common.callbacks;

import net.consentmanager.sdk.common.CmpError;

public interface OnErrorCallback {
    void onErrorOccurred(CmpError error, String message);
}
