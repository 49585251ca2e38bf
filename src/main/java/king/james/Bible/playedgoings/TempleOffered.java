package king.james.Bible.playedgoings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import king.james.Bible.AppState;
import king.james.Bible.BaseActivity;
import king.james.Bible.HomeActivity;
import king.james.Bible.R;
import king.james.Bible.cunninggarment.AppHelper;

/**
 * Splash and launcher: applies the saved night mode, prepares the database, ads and tracking, then
 * opens the home screen with Ref "Splash". A toolbar action that arrives here is already stored as
 * "ExtraData" for the home screen.
 */
public class TempleOffered extends BaseActivity {
	private final Handler handler = new Handler(Looper.getMainLooper());

	// Checks every 100 ms until the database task reports ready.
	private final Runnable waitForDatabase = new Runnable() {
		@Override
		public void run() {
			if (!AppState.databaseReady) {
				handler.postDelayed(this, 100);
				return;
			}
			Intent intent = new Intent(TempleOffered.this, HomeActivity.class);
			intent.putExtra("Ref", "Splash");
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved night mode is app-wide: set before any screen is created, the home screen's
		// own call changes nothing and does not recreate it.
		AppCompatDelegate.setDefaultNightMode(AppHelper.INSTANCE.getPreferences(this, getClass().getSimpleName()).getInt("modType", AppCompatDelegate.MODE_NIGHT_NO));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (!AppState.databaseReady) {
			AppHelper.INSTANCE.initDatabase(getApplicationContext());
		}
		if (!AppState.adsInitialized) {
			AppHelper.INSTANCE.initAds(getApplicationContext());
		}
		if (!AppState.trackingInitialized) {
			AppHelper.INSTANCE.initTracking(getApplicationContext());
		}
		handler.post(waitForDatabase);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(waitForDatabase);
		super.onDestroy();
	}
}
