// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads.b0;

import com.google.android.gms.ads.m;

/** Interstitial load callback. */
public abstract class b_2 {
    /** Load failed. */
    public abstract void a(m error);

    /** Loaded. */
    public abstract void b(a_2 interstitialAd);
}
