/*
 * Shows the settings screen. onCreate inflates the layout, applies the shared window style, puts a
 * custom action-bar view that carries the title, and places a SettingsFragment in the container.
 * The preference handle taken in onCreate is used again in onResume to blank the "ExtraData" key,
 * which DecapolisWithout's toolbar receiver writes. Back plays a custom pair of transition
 * animations; Up just finishes.
 */
package king.james.Bible.cunninggarment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import king.james.Bible.BaseActivity;
import king.james.Bible.R;
import king.james.Bible.settings.SettingsFragment;

public class BesideImmediately extends BaseActivity {
    private final AppHelper helper = AppHelper.INSTANCE;
    private SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.israel_grievous, R.anim.considered_priests);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scripture_shall);
        // The window style is applied after setContentView, so the content view already exists
        // when the helper changes the window.
        this.helper.applyWindowStyle(this, getWindow());
        // The tag only names the caller: every screen shares the app's one preference file.
        this.prefs = this.helper.getPreferences(this, getClass().getSimpleName());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The built-in title is hidden just above, and this inflated view shows the title
            // string instead. It is inflated with no parent, so the action bar gives it its layout
            // when it becomes the custom view.
            View customActionBarView = LayoutInflater.from(this).inflate(R.layout.answered_righteousnes, null);
            TextView titleTextView = customActionBarView.findViewById(R.id.uhonorTributaries);
            actionBar.setCustomView(customActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
            titleTextView.setText(getResources().getString(R.string.nparableReproach));
        }
        // replace rather than add: after a configuration change the fragment manager restores the
        // old fragment, and replace removes it, so only one SettingsFragment stays in the
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Finishes for the Up button, then still hands the item to the base class.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Blanks "ExtraData" in the app's preference file each time it returns to the foreground.
        this.prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
