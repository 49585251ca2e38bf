/*
 * Loads and shows one AdMob interstitial, shared through a singleton. loadAd starts a request
 * whose InterstitialLoadCallback stores the ad in interstitialAd and sets
 * AppState.interstitialLoaded. showInterstitial shows the ad only when both are set and AppHelper
 * reports no skip.
 */
package king.james.Bible.cunninggarment;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import androidx.appcompat.app.AppCompatActivity;

import king.james.Bible.AppState;

public enum InterstitialAds {

    INSTANCE;


    private final AppHelper helper = AppHelper.INSTANCE;
    public InterstitialAd interstitialAd;
    private boolean shown;
    final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    /**
     * The return value says whether show was called, not whether the ad actually appeared.
     */
    public synchronized boolean showInterstitial(Context context, AppCompatActivity activity) {
        shown = false;
        if (helper.shouldSkipInterstitial(context)) {
            // On a skip, an empty string is written back through setSkipInterstitial and nothing
            // is shown, so the call returns false.
            helper.setSkipInterstitial(context, "");
        } else {
            if (interstitialAd != null && AppState.interstitialLoaded) {
                shown = true;
                interstitialAd.show(activity);
            }
        }

        return shown;
    }

    public void loadAd(final Context context, final String adUnitId) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The last known location, if there is one, is attached to the request.
        Location location = AppState.lastLocation;
        if (location != null) {
            builder.setLocation(location);
        }
        AdRequest adRequest = builder.build();
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialLoadCallback(this, context, adUnitId));
    }
}
