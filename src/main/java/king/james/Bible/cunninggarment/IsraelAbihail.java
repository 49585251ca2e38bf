/*
 * Opens the settings screen from a notification. onCreate applies the saved night mode from
 * "BiblePreferences", logs the open, and starts BesideImmediately with FLAG_ACTIVITY_NO_HISTORY,
 * so that screen leaves the back stack once the user moves away. This activity sets no layout and
 * does not finish itself; only its Back handler calls finish.
 */
package king.james.Bible.cunninggarment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import king.james.Bible.BaseActivity;

public class IsraelAbihail extends BaseActivity {
    SharedPreferences prefs;
    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        // "modType" defaults to day when nothing is saved and goes straight to AppCompatDelegate.
        this.modType = this.prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(this.modType);
        AnalyticsTracker.INSTANCE.trackEvent(this, "Settings", "Open", "From notification");
        Intent action = new Intent(this, BesideImmediately.class);
        action.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(action);
    }
}
