// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). Written from this app's calls only;
// it does no network work.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** Interstitial ad. Loads always fail, so the SDK never hands one out; tests may build one directly. */
public class InterstitialAd {
    private FullScreenContentCallback showCallback;

    public InterstitialAd() {
    }

    /** The callback gets onAdFailedToLoad(no fill) on the main looper. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.showCallback = callback;
    }

    /** Nothing is loaded, so the show callback gets onAdFailedToShowFullScreenContent on the main looper. */
    public void show(Activity activity) {
        final FullScreenContentCallback callback = showCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(
                    new AdError(0, "Ad not loaded (stand-in)")));
        }
    }
}
