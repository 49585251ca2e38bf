// Stand-in for the Facebook Audience Network SDK (an ad service). Written from this app's calls only;
// it does no network work.
package com.facebook.ads;

/** Listener for native ad loads. */
public interface NativeAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
