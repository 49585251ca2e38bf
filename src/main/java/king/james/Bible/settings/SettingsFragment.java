package king.james.Bible.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import king.james.Bible.R;

/**
 * The preferences of res/xml/pref.xml, hosted by the settings screen.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.pref, rootKey);
	}
}
