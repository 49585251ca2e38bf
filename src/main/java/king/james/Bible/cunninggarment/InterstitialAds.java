package king.james.Bible.cunninggarment;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.b0.a_2;

import androidx.appcompat.app.AppCompatActivity;

import king.james.Bible.AppState;

public enum InterstitialAds {

    INSTANCE;


    private final AppHelper settings = AppHelper.INSTANCE;
    public a_2 interstitialAd;
    private boolean shown;
    final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

    public synchronized boolean showInterstitial(Context context, AppCompatActivity activity) {
        shown = false;
        // A pending skip uses up one show request and clears the flag, so the next call may show
        // an ad.
        if (settings.shouldSkipInterstitial(context)) {
            settings.setSkipInterstitial(context, "");
        } else {
            // Showing needs both the ad object and the loaded flag.
            if (interstitialAd != null && AppState.interstitialLoaded) {
                shown = true;
                interstitialAd.d(activity);
            }
        }

        return shown;
    }

    public void loadAd(final Context context, final String adUnitId) {
        com.google.android.gms.ads.f.a_2 builder = new com.google.android.gms.ads.f.a_2();
        // Location is added to the request only when one is known.
        Location location = AppState.lastLocation;
        if (location != null) {
            builder.d(location);
        }
        com.google.android.gms.ads.f adRequest = builder.c();
        a_2.a(context, adUnitId, adRequest, new InterstitialLoadCallback(this, context, adUnitId));
    }
}
