// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads;

/** Ad listener for banners and native loaders; every method is an empty hook. */
public class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
