/*
 * Reacts to the full-screen lifecycle of a shown interstitial, reusing the load callback's ads
 * singleton, context and ad unit id. Dismissal drops the spent ad and loads a fresh one right
 * away. A failed show follows the same capped retry as a failed load.
 */
package king.james.Bible.cunninggarment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import king.james.Bible.AppState;

class InterstitialShowCallback extends FullScreenContentCallback {

    final InterstitialLoadCallback loadCallback;

    InterstitialShowCallback(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // With the ad nulled, showInterstitial returns false until the reload succeeds, even
        // though interstitialLoaded is left true here.
        loadCallback.ads.interstitialAd = null;
        loadCallback.ads.tracker.trackEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        // Interstitial ad is dismissed
        // create a new interstitial
        loadCallback.ads.loadAd(loadCallback.context, loadCallback.adUnitId);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // show fails
        loadCallback.ads.interstitialAd = null;
        AppState.interstitialLoaded = false;
        AppState.interstitialLoadAttempts++;
        // The attempt counter is shared with load failures, so show failures count toward the same
        // limit of three.
        if (AppState.interstitialLoadAttempts < 3) {
            loadCallback.ads.loadAd(loadCallback.context, loadCallback.adUnitId);
        }
        loadCallback.ads.tracker.trackEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError.toString());
    }

    @Override
    public void onAdShowedFullScreenContent() {

    }
}
