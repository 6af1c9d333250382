/*
 * Builds the settings screen from the preferences XML and keeps dependent entries enabled or
 * greyed out as values change. The activity only hosts the nested fragment. The fragment's
 * onCreate looks up each preference by key, sets its first enabled state from the stored values,
 * then attaches change listeners that repeat the same enabling logic when the user edits. The
 * flash switch gates the call and SMS switches, and those gate their mode lists and mode-specific
 * fields. The silent and vibrate boxes read and set the system ringer mode through AudioManager,
 * and onCreateView adds an ad banner.
 */
package com.dalnobex.flashcall.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnobex.flashcall.R;

@SuppressLint("InflateParams")
public class AppPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replacing the activity's content with the fragment means the fragment, not this
		// activity, owns the preference hierarchy and every listener.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();

	}

	/**
	 * These fields hold the preferences that the listeners built in onCreate read and change
	 * later, so each must be assigned before a user edit can fire a listener.
	 */
	public static class MyPreferenceFragment extends PreferenceFragment {
		ListPreference callModes;
		ListPreference smsModes;
		EditTextPreference modeZeroCallPreference;
		EditTextPreference modeTwoCallPreference;
		EditTextPreference modeZeroSmsOnePreference;
		EditTextPreference modeZeroSmsTwoPreference;
		EditTextPreference modeTwoSmsPreference;
		AudioManager audio;
		private AdView adView;
		EditTextPreference turnOffEditTextPreference;
		CheckBoxPreference vibrateChekBoxPreference;
		private CheckBoxPreference ringChekBoxPreference;

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

			// The casts need the XML to declare these keys with matching preference types;
			// findPreference returns null for an unknown key, and the next call would then throw.
			callModes = (ListPreference) getPreferenceManager().findPreference("incomming_call_key_mode");

			// The call mode value must be non-null for the equals checks below, so the list needs
			// a stored or default value.
			String mode = callModes.getValue();

			modeZeroCallPreference = (EditTextPreference) getPreferenceManager().findPreference("mode_zero_call");
			modeTwoCallPreference = (EditTextPreference) getPreferenceManager().findPreference("mode_two_call");

			// Mode "0" leaves only the mode-zero field active, "1" disables both fields, and "2"
			// leaves only the mode-two field. This start-up pass only disables, so any other value
			// leaves both fields as inflated.
			if (mode.equals("0")) {

				modeTwoCallPreference.setEnabled(false);

			} else if (mode.equals("1")) {
				modeTwoCallPreference.setEnabled(false);
				modeZeroCallPreference.setEnabled(false);

			} else if (mode.equals("2")) {
				modeZeroCallPreference.setEnabled(false);
			}

			callModes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is the choice about to be stored, so the fields follow it before it
					// is saved; returning true lets the save go ahead.
					String mode = (String) newValue;
					if (mode.equals("0")) {
						modeTwoCallPreference.setEnabled(false);

						modeZeroCallPreference.setEnabled(true);
					} else if (mode.equals("1")) {
						modeZeroCallPreference.setEnabled(false);
						modeTwoCallPreference.setEnabled(false);
					} else if (mode.equals("2")) {
						modeZeroCallPreference.setEnabled(false);
						modeTwoCallPreference.setEnabled(true);
					}

					return true;
				}

			});
			smsModes = (ListPreference) getPreferenceManager().findPreference("incomming_sms_key_mode");

			String smsMode = smsModes.getValue();

			modeZeroSmsOnePreference = (EditTextPreference) getPreferenceManager().findPreference("mode_zero_sms_one");
			modeZeroSmsTwoPreference = (EditTextPreference) getPreferenceManager().findPreference("mode_zero_sms_two");
			modeTwoSmsPreference = (EditTextPreference) getPreferenceManager().findPreference("mode_two_sms");

			// SMS mode has two values: "0" keeps both mode-zero SMS fields and greys out the
			// mode-two field, "1" does the reverse.
			if (smsMode.equals("0")) {

				modeTwoSmsPreference.setEnabled(false);

			} else if (smsMode.equals("1")) {
				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);

			}

			smsModes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String mode = (String) newValue;
					// Here each branch also enables the other side's fields, because the user may
					// be switching back from the other mode.
					if (mode.equals("0")) {
						modeTwoSmsPreference.setEnabled(false);

						modeZeroSmsOnePreference.setEnabled(true);
						modeZeroSmsTwoPreference.setEnabled(true);
					} else if (mode.equals("1")) {
						modeZeroSmsOnePreference.setEnabled(false);
						modeZeroSmsTwoPreference.setEnabled(false);
						modeTwoSmsPreference.setEnabled(true);
					}

					return true;
				}

			});

			CheckBoxPreference flashChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("flash_alert");
			// The box is set to the value read through MainActivity's helper under the same key,
			// with true passed as the fallback. Every enabled state below is decided from that
			// value.
			flashChekBoxPreference.setChecked(MainActivity.ReadFromSharedPreferencesBoolean(getActivity(), "flash_alert", true));
			// With flash off, every call and SMS entry is greyed out whatever its own value is.
			if (!flashChekBoxPreference.isChecked()) {
				((CheckBoxPreference) findPreference("incomming_call_key")).setEnabled(false);
				((ListPreference) findPreference("incomming_call_key_mode")).setEnabled(false);

				((CheckBoxPreference) findPreference("incomming_sms_key")).setEnabled(false);
				((ListPreference) findPreference("incomming_sms_key_mode")).setEnabled(false);

				modeZeroCallPreference.setEnabled(false);
				modeTwoCallPreference.setEnabled(false);
				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);
				modeTwoSmsPreference.setEnabled(false);

			}
			flashChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					((CheckBoxPreference) findPreference("incomming_call_key")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					// The call and SMS modes and fields stay greyed out while their own switch is off.
					boolean callOn = Boolean.valueOf(String.valueOf(newValue)) && ((CheckBoxPreference) findPreference("incomming_call_key")).isChecked();
					boolean smsOn = Boolean.valueOf(String.valueOf(newValue)) && ((CheckBoxPreference) findPreference("incomming_sms_key")).isChecked();
					((ListPreference) findPreference("incomming_call_key_mode")).setEnabled(callOn);

					((CheckBoxPreference) findPreference("incomming_sms_key")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					((ListPreference) findPreference("incomming_sms_key_mode")).setEnabled(smsOn);

					// The mode-two fields are disabled because both modes are reset to their first
					// entry just below. setValueIndex does not call the mode listeners, so these
					// states are not overwritten.
					modeZeroCallPreference.setEnabled(callOn);
					modeTwoCallPreference.setEnabled(false);
					modeZeroSmsOnePreference.setEnabled(smsOn);
					modeZeroSmsTwoPreference.setEnabled(smsOn);
					modeTwoSmsPreference.setEnabled(false);

					callModes.setValueIndex(0);
					smsModes.setValueIndex(0);

					return true;
				}

			});

			// The same key is looked up and given a listener again further down. A Preference
			// keeps a single change listener, so the later one is the one that runs.
			CheckBoxPreference incommingCallChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("incomming_call_key");
			incommingCallChekBoxPreference.setChecked(MainActivity.ReadFromSharedPreferencesBoolean(getActivity(), "incomming_call_key", true));

			if (!incommingCallChekBoxPreference.isChecked()) {
				((ListPreference) findPreference("incomming_call_key_mode")).setEnabled(false);

				modeZeroCallPreference.setEnabled(false);
				modeTwoCallPreference.setEnabled(false);
			}
			incommingCallChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					((ListPreference) findPreference("incomming_call_key_mode")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));

					modeZeroCallPreference.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					// Mode two is never enabled here, since the call mode goes back to its first
					// entry.
					modeTwoCallPreference.setEnabled(false);

					callModes.setValueIndex(0);

					return true;
				}

			});

			CheckBoxPreference incommingSmsChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("incomming_sms_key");
			incommingSmsChekBoxPreference.setChecked(MainActivity.ReadFromSharedPreferencesBoolean(getActivity(), "incomming_sms_key", true));
			if (!incommingSmsChekBoxPreference.isChecked()) {
				((ListPreference) findPreference("incomming_sms_key_mode")).setEnabled(false);

				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);
				modeTwoSmsPreference.setEnabled(false);

				// While the SMS switch is off, the stored SMS mode goes back to its first entry
				// each time the screen is built.
				smsModes.setValueIndex(0);
			}
			incommingSmsChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					((ListPreference) findPreference("incomming_sms_key_mode")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));

					modeZeroSmsOnePreference.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					modeZeroSmsTwoPreference.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					modeTwoSmsPreference.setEnabled(false);

					return true;
				}

			});

			ringChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("ring_alert");
			audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			// Ticked means the ringer is silent right now. The box mirrors the device state each
			// time the screen is built, not only its stored value.
			ringChekBoxPreference.setChecked(audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
			ringChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// turn on sound
					if (!Boolean.valueOf(String.valueOf(newValue))) {
						audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					} else {
						audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						// setChecked does not call the vibrate listener, so the ringer stays
						// silent. vibrateChekBoxPreference is assigned below, before any user tap
						// can reach this code.
						vibrateChekBoxPreference.setChecked(false);
					}

					return true;
				}

			});

			vibrateChekBoxPreference = (CheckBoxPreference) getPreferenceManager().findPreference("vibrate_alert");
			// Ticked only while the ringer is in vibrate mode, so at most one of silent and
			// vibrate starts ticked.
			vibrateChekBoxPreference.setChecked(audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
			vibrateChekBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Vibrate and silent are separate ringer modes, so ticking vibrate unticks silent.
					if (Boolean.valueOf(String.valueOf(newValue))) {
						audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						ringChekBoxPreference.setChecked(false);
					} else {
						audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					}

					((CheckBoxPreference) findPreference("incomming_call_key")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					((ListPreference) findPreference("incomming_call_key_mode")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));

					((CheckBoxPreference) findPreference("incomming_sms_key")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					((ListPreference) findPreference("incomming_sms_key_mode")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));

					// The vibrate value alone decides these states; the call and SMS switches are
					// not checked here.
					modeZeroCallPreference.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					modeTwoCallPreference.setEnabled(false);
					modeZeroSmsOnePreference.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					modeZeroSmsTwoPreference.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					modeTwoSmsPreference.setEnabled(false);

					// Both modes return to their first entry, matching the mode-two fields just
					// disabled.
					callModes.setValueIndex(0);
					smsModes.setValueIndex(0);

					return true;
				}

			});

			// This listener replaces the one set earlier for this key, because a Preference keeps
			// only one. It is the version that runs, and it resets the call mode on every change.
			CheckBoxPreference incommingCallChekBoxPreference2 = (CheckBoxPreference) getPreferenceManager().findPreference("incomming_call_key");
			incommingCallChekBoxPreference2.setChecked(MainActivity.ReadFromSharedPreferencesBoolean(getActivity(), "incomming_call_key", true));

			if (!incommingCallChekBoxPreference2.isChecked()) {
				((ListPreference) findPreference("incomming_call_key_mode")).setEnabled(false);

				modeZeroCallPreference.setEnabled(false);
				modeTwoCallPreference.setEnabled(false);
			}
			incommingCallChekBoxPreference2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					((ListPreference) findPreference("incomming_call_key_mode")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));

					modeZeroCallPreference.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					modeTwoCallPreference.setEnabled(false);

					callModes.setValueIndex(0);

					return true;
				}

			});

			// This listener replaces the earlier one on the SMS switch. Unlike that one, it also
			// resets the SMS mode to its first entry on every change.
			CheckBoxPreference incommingSmsChekBoxPreference2 = (CheckBoxPreference) getPreferenceManager().findPreference("incomming_sms_key");
			incommingSmsChekBoxPreference2.setChecked(MainActivity.ReadFromSharedPreferencesBoolean(getActivity(), "incomming_sms_key", true));
			if (!incommingSmsChekBoxPreference2.isChecked()) {
				((ListPreference) findPreference("incomming_sms_key_mode")).setEnabled(false);

				modeZeroSmsOnePreference.setEnabled(false);
				modeZeroSmsTwoPreference.setEnabled(false);
				modeTwoSmsPreference.setEnabled(false);

				smsModes.setValueIndex(0);
			}
			incommingSmsChekBoxPreference2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					((ListPreference) findPreference("incomming_sms_key_mode")).setEnabled(Boolean.valueOf(String.valueOf(newValue)));

					modeZeroSmsOnePreference.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					modeZeroSmsTwoPreference.setEnabled(Boolean.valueOf(String.valueOf(newValue)));
					modeTwoSmsPreference.setEnabled(false);

					smsModes.setValueIndex(0);

					return true;
				}

			});

			turnOffEditTextPreference = (EditTextPreference) getPreferenceManager().findPreference("turn_off_percentage");
			turnOffEditTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// For example, 150 puts "100" in the field and returns false, so 150 is never
					// stored. A value from 0 to 100 is accepted as typed; empty or non-numeric text is
					// not stored.
					int value;
					try {
						// Integer.valueOf accepts a leading sign, so "-5" parses and is then
						// clamped to "0" below.
						value = Integer.valueOf((String) newValue);
					} catch (NumberFormatException e) {
						return false;
					}
					// keep the clamped text instead of letting the out-of-range value be stored
					if (value > 100) {
						turnOffEditTextPreference.setText("100");
						return false;
					} else if (value < 0) {
						turnOffEditTextPreference.setText("0");
						return false;
					}
					return true;
				}

			});

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The layout is inflated with no parent, and the fragment shows this custom view,
			// which carries the ad banner.
			View v = inflater.inflate(R.layout.preferences_layout, null);

			adView = v.findViewById(R.id.adview);

			// A new ad request is made each time the fragment's view is created.
			adView.loadAd(new AdRequest.Builder().build());
			return v;
		}

	}
}
