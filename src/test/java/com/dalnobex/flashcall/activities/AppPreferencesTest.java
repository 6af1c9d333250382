/*
 * Drives the settings screen the way a user would and checks three things: which call and SMS
 * preferences are enabled, what is saved to the default shared preferences, and how the ringer
 * mode changes. Each test first seeds the preferences or the ringer mode and then calls start(),
 * so the screen builds its first state from those values. The pref, click and choose helpers all
 * use the fragment that start() stores, so they work only after it has run.
 */
package com.dalnobex.flashcall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
	/**
	 * The nine call and SMS keys, checked as a group when the flash switch greys them all out.
	 */
	private static final String[] CALL_AND_SMS = { "incomming_call_key", "incomming_call_key_mode", "mode_zero_call",
			"mode_two_call", "incomming_sms_key", "incomming_sms_key_mode", "mode_zero_sms_one", "mode_zero_sms_two",
			"mode_two_sms" };

	private PreferenceFragment fragment;

	/**
	 * The default preferences file, which tests seed before start() and read afterwards to see
	 * what the screen saved.
	 */
	private SharedPreferences stored() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Ringer state shared with the screen: tests set it before start() and read it after clicks.
	 */
	private AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Starts the screen as the host does, from the launcher intent of the manifest. */
	private void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume, so the fragment is already attached when it is
		// looked up.
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private Preference pref(String key) {
		return fragment.findPreference(key);
	}

	private void click(String key) {
		// A click toggles a checkbox or opens a dialog, and idling the main looper lets posted
		// work such as change listeners finish before anything is asserted.
		pref(key).performClick(fragment.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the value in the preference's dialog, as the user does. */
	private void choose(String key, String value) {
		click(key);
		DialogPreference preference = (DialogPreference) pref(key);
		AlertDialog dialog = (AlertDialog) preference.getDialog();
		if (preference instanceof ListPreference) {
			// List choices are made by position, found from the entry value; a value not in the
			// list gives index -1.
			dialog.getListView().performItemClick(null, ((ListPreference) preference).findIndexOfValue(value), 0);
		} else {
			((EditTextPreference) preference).getEditText().setText(value);
			// An EditTextPreference saves its text only when OK is pressed, so setting the text
			// alone would store nothing.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertEnabled(boolean enabled, String... keys) {
		for (String key : keys) {
			assertEquals(key, enabled, pref(key).isEnabled());
		}
	}

	/** After the flash or vibrate switch: call and SMS settings follow it, both modes are back at "0". */
	private void assertSwitchedTo(boolean on) {
		assertEnabled(on, "incomming_call_key", "incomming_call_key_mode", "mode_zero_call", "incomming_sms_key",
				"incomming_sms_key_mode", "mode_zero_sms_one", "mode_zero_sms_two");
		// The mode-two fields stay disabled whichever way the switch went, because both modes were
		// reset to "0".
		assertEnabled(false, "mode_two_call", "mode_two_sms");
		assertEquals("0", stored().getString("incomming_call_key_mode", null));
		assertEquals("0", stored().getString("incomming_sms_key_mode", null));
	}

	@Test
	public void opensFromLauncherWithEveryPreferenceAndAnAd() throws Exception {
		start();
		for (String key : CALL_AND_SMS) {
			assertNotNull(key, pref(key));
		}
		for (String key : new String[] { "flash_alert", "ring_alert", "vibrate_alert", "turn_off_percentage" }) {
			assertNotNull(key, pref(key));
		}
		ListView shown = fragment.getView().findViewById(android.R.id.list);
		// Every preference on the screen has a row in the list that is shown.
		assertEquals(fragment.getPreferenceScreen().getPreferenceCount(), shown.getAdapter().getCount());
		// One AdView entry means loadAd ran once while the screen was set up.
		assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
	}

	@Test
	public void callModeSetsWhichCallFieldIsEnabled() throws Exception {
		// With call mode "2", only mode_two_call is enabled; mode "1" enables neither call field,
		// and "0" enables only mode_zero_call.
		stored().edit().putString("incomming_call_key_mode", "2").commit();
		start();
		assertEnabled(false, "mode_zero_call");
		assertEnabled(true, "mode_two_call");

		choose("incomming_call_key_mode", "1");
		assertEnabled(false, "mode_zero_call", "mode_two_call");

		choose("incomming_call_key_mode", "0");
		assertEnabled(true, "mode_zero_call");
		assertEnabled(false, "mode_two_call");
		assertEquals("0", stored().getString("incomming_call_key_mode", null));
	}

	@Test
	public void smsModeSetsWhichSmsFieldsAreEnabled() throws Exception {
		// SMS mode "1" enables mode_two_sms, and mode "0" enables both mode_zero_sms fields
		// instead.
		stored().edit().putString("incomming_sms_key_mode", "1").commit();
		start();
		assertEnabled(false, "mode_zero_sms_one", "mode_zero_sms_two");
		assertEnabled(true, "mode_two_sms");

		choose("incomming_sms_key_mode", "0");
		assertEnabled(true, "mode_zero_sms_one", "mode_zero_sms_two");
		assertEnabled(false, "mode_two_sms");

		choose("incomming_sms_key_mode", "1");
		assertEnabled(false, "mode_zero_sms_one", "mode_zero_sms_two");
		assertEnabled(true, "mode_two_sms");
	}

	@Test
	public void flashAlertOffGreysOutCallAndSmsAndSwitchingResetsModes() throws Exception {
		stored().edit().putBoolean("flash_alert", false).putString("incomming_call_key_mode", "2")
				.putString("incomming_sms_key_mode", "1").commit();
		start();
		// With flash off all nine are disabled, even the mode fields that the stored modes would
		// otherwise enable.
		assertEnabled(false, CALL_AND_SMS);

		click("flash_alert");
		assertTrue(stored().getBoolean("flash_alert", false));
		assertSwitchedTo(true);
	}

	@Test
	public void incomingCallSwitchSetsCallSettingsAndResetsCallMode() throws Exception {
		stored().edit().putBoolean("incomming_call_key", false).putString("incomming_call_key_mode", "2").commit();
		start();
		assertEnabled(false, "incomming_call_key_mode", "mode_zero_call", "mode_two_call");

		click("incomming_call_key");
		assertEnabled(true, "incomming_call_key_mode", "mode_zero_call");
		assertEnabled(false, "mode_two_call");
		// Switching incoming calls back on resets the call mode to "0", so mode_two_call stays
		// disabled although "2" was stored.
		assertEquals("0", stored().getString("incomming_call_key_mode", null));
	}

	@Test
	public void incomingSmsSwitchSetsSmsSettingsAndResetsSmsMode() throws Exception {
		start();
		choose("incomming_sms_key_mode", "1");

		// Incoming SMS starts switched on here, so the first click turns it off and greys out
		// every SMS setting.
		click("incomming_sms_key");
		assertEnabled(false, "incomming_sms_key_mode", "mode_zero_sms_one", "mode_zero_sms_two", "mode_two_sms");

		click("incomming_sms_key");
		assertEnabled(true, "incomming_sms_key_mode", "mode_zero_sms_one", "mode_zero_sms_two");
		assertEnabled(false, "mode_two_sms");
		// The reset shows in the ListPreference itself, not only in storage.
		assertEquals("0", ((ListPreference) pref("incomming_sms_key_mode")).getValue());
	}

	@Test
	public void silentSwitchFollowsAndSetsTheRinger() throws Exception {
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		start();
		// ring_alert is checked when the ringer is silent, so clearing it restores the normal
		// ringer.
		assertTrue(((CheckBoxPreference) pref("ring_alert")).isChecked());

		click("ring_alert");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());

		((CheckBoxPreference) pref("vibrate_alert")).setChecked(true);
		click("ring_alert");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
		// Turning silent on clears the vibrate checkbox.
		assertFalse(((CheckBoxPreference) pref("vibrate_alert")).isChecked());
	}

	@Test
	public void vibrateSwitchFollowsRingerAndSetsCallAndSmsSettings() throws Exception {
		audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		stored().edit().putString("incomming_call_key_mode", "2").putString("incomming_sms_key_mode", "1").commit();
		start();
		assertTrue(((CheckBoxPreference) pref("vibrate_alert")).isChecked());
		assertFalse(((CheckBoxPreference) pref("ring_alert")).isChecked());

		click("vibrate_alert");
		// Turning vibrate off greys out call and SMS settings, resets both modes and restores the
		// normal ringer.
		assertSwitchedTo(false);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());

		((CheckBoxPreference) pref("ring_alert")).setChecked(true);
		click("vibrate_alert");
		assertSwitchedTo(true);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		// Turning vibrate on re-enables call and SMS settings, sets the vibrate ringer and clears
		// the silent checkbox.
		assertFalse(((CheckBoxPreference) pref("ring_alert")).isChecked());
	}

	@Test
	public void turnOffPercentageKeepsZeroToHundred() throws Exception {
		start();
		choose("turn_off_percentage", "40");
		assertEquals("40", stored().getString("turn_off_percentage", null));

		choose("turn_off_percentage", "");
		// A blank entry keeps the earlier "40" rather than saving an empty string.
		assertEquals("40", stored().getString("turn_off_percentage", null));

		choose("turn_off_percentage", "150");
		// 150 is clamped to 100 in both the preference text and storage, and -5 below is clamped
		// to 0.
		assertEquals("100", ((EditTextPreference) pref("turn_off_percentage")).getText());
		assertEquals("100", stored().getString("turn_off_percentage", null));

		choose("turn_off_percentage", "-5");
		assertEquals("0", stored().getString("turn_off_percentage", null));
	}
}
