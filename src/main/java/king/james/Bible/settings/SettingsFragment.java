package king.james.Bible.settings;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import king.james.Bible.R;
import king.james.Bible.cunninggarment.AppHelper;

/**
 * The preferences of res/xml/pref.xml, hosted by the settings screen.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
	private TextToSpeech engine;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.pref, rootKey);

		// A new "H:M" time (24-hour) replaces the daily-verse alarm that the home screen scheduled;
		// any other value is refused and the old one stays.
		findPreference("verTime").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String verTime = String.valueOf(newValue).trim();
				if (!verTime.matches("([01]?\\d|2[0-3]):[0-5]?\\d")) {
					return false;
				}
				AppHelper.INSTANCE.scheduleAlarm(1, verTime, requireContext().getApplicationContext(), "day", "disciplesthat.PleasuresHouses", 1, "verTime");
				return true;
			}
		});

		// The voices the engine reports, each stored in the ';' separated form the chapter screen
		// reads: name;lang_COUNTRY;quality;latency;network;[features]. Enabled once they are known.
		final ListPreference voicesPreference = findPreference("pref_audio_voices");
		engine = new TextToSpeech(requireContext().getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				Set<Voice> voices = (status == TextToSpeech.SUCCESS) ? engine.getVoices() : null;
				if (voices == null) {
					return;
				}
				List<String> names = new ArrayList<>();
				List<String> values = new ArrayList<>();
				for (Voice voice : voices) {
					names.add(voice.getName());
					values.add(voice.getName() + ";" + voice.getLocale().getLanguage() + "_" + voice.getLocale().getCountry() + ";" + voice.getQuality() + ";"
							+ voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";[" + TextUtils.join(",", voice.getFeatures()) + "]");
				}
				voicesPreference.setEntries(names.toArray(new CharSequence[0]));
				voicesPreference.setEntryValues(values.toArray(new CharSequence[0]));
				voicesPreference.setEnabled(true);
			}
		});
	}

	@Override
	public void onDestroy() {
		engine.shutdown();
		super.onDestroy();
	}
}
