// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads.nativead;

/** Native ad. Loads always fail, so the SDK never hands one out. */
public class NativeAd {
    public NativeAd() {
    }

    public void destroy() {
    }

    /** Callback for a loaded native ad. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
