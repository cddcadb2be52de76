// Stand-in for the consent platform's error kinds.
package net.consentmanager.sdk.common;

public enum CmpError {
    /** The consent layer could not be shown (for example without an Activity). */
    ConsentLayerError
}
