/*
 * Receives the result of one interstitial load request and keeps the context and ad unit id so it
 * can reissue that request. On success it publishes the ad into InterstitialAds and attaches a
 * show callback. On failure it clears the ad, counts the attempt and retries while fewer than
 * three attempts are counted.
 */
package king.james.Bible.cunninggarment;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import king.james.Bible.AppState;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final Context context;
    final String adUnitId;
    final InterstitialAds ads;

    InterstitialLoadCallback(InterstitialAds ads, Context context, String adUnitId) {
        this.ads = ads;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Handle the error
        ads.interstitialAd = null;
        AppState.interstitialLoaded = false;
        AppState.interstitialLoadAttempts++;
        // The counter lives in AppState, and nothing in these callbacks resets it. Starting from
        // 0, failures 1 and 2 each trigger a retry, and failure 3 triggers none.
        if (AppState.interstitialLoadAttempts < 3) {
            ads.loadAd(context, adUnitId);
        }
        ads.tracker.trackEvent(context, "Admob", "Interstitial", "Failed: " + adError.toString());
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        AppState.interstitialLoaded = true;
        ads.interstitialAd = interstitialAd;
        // The show callback gets this object so it can reach the same ads, context and ad unit id
        // when it reloads.
        interstitialAd.setFullScreenContentCallback(new InterstitialShowCallback(this));
    }
}
