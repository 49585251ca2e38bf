/*
 * Sends screen views and custom events to Firebase Analytics and a Facebook app-events logger,
 * shared through a single enum instance. Each backend stays silent until its init method has
 * stored a client. Both tracking methods first ask AppHelper whether analytics is enabled for the
 * given context.
 */
package king.james.Bible.cunninggarment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {

    INSTANCE;


    private FirebaseAnalytics firebaseAnalytics;

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void trackScreen(Activity activity, String screenName) {
        // Calls made before initFirebase, or after the user opted out, are silently dropped.
        if (firebaseAnalytics != null && AppHelper.INSTANCE.isAnalyticsEnabled(activity)) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            // Firebase receives the activity's class name as the screen class next to the caller's
            // screen name.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Static, unlike the Firebase field, but shared the same way because the enum has one
     * instance.
     */
    private static AppEventsLogger facebookLogger;

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void trackEvent(Context context, String category, String action, String label) {
        // The opt-out check covers both backends, as it does in trackScreen.
        if(AppHelper.INSTANCE.isAnalyticsEnabled(context)){
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", action);
                bundle.putString("Label", label);
                // The category becomes the Firebase event name with each space replaced by an
                // underscore, e.g. "Reading Plan" becomes "Reading_Plan". Action and label travel
                // as parameters.
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), bundle);
            }
            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                // Facebook gets the action as the parameter key and the label as its value, under
                // the unchanged category name.
                bundle.putString(action, label);
                facebookLogger.logEvent(category, bundle);
            }
        }

    }
}
