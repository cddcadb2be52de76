// Stand-in for the ad SDK's interstitial load callback.
package m4;

import z3.m_2;

public abstract class b_2 {
    /** onAdFailedToLoad */
    public abstract void a(m_2 error);

    /** onAdLoaded: receives an m4.a_2 */
    public abstract void b(Object interstitialAd);
}
