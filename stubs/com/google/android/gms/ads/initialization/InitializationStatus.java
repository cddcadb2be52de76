// Stand-in for the Google Mobile Ads SDK's InitializationStatus, handed to the OnInitializationCompleteListener once the stand-in is ready.
package com.google.android.gms.ads.initialization;

/**
 * Empty here, while the real status reports each adapter's state through getAdapterStatusMap.
 */
public final class InitializationStatus {
}
