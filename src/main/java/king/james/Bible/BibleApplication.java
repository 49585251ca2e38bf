/*
 * Keeps the application context in a static field, so code that has no Context can still use it;
 * AppHelper.isInCall does this. Each app start is also counted in the shared preference file.
 */
package king.james.Bible;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import king.james.Bible.cunninggarment.AppHelper;

public class BibleApplication extends Application {
    private static Context appContext;

    /**
     * Null until onCreate has run, so callers such as AppHelper.isInCall depend on the application
     * having started.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Each start of the app counts as one session.
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(this, "BibleApplication");
        // A missing count reads as 0, so the first start stores 1; apply writes the value in the
        // background.
        prefs.edit().putInt("sessionCount", prefs.getInt("sessionCount", 0) + 1).apply();
    }

    public int getSessionCount() {
        return AppHelper.INSTANCE.getPreferences(this, "BibleApplication").getInt("sessionCount", 0);
    }
}
