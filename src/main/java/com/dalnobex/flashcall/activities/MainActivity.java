package com.dalnobex.flashcall.activities;

import android.content.Context;
import android.preference.PreferenceManager;

public class MainActivity {

	/** Reads a boolean from the default preferences, where the settings screen stores it. */
	public static boolean ReadFromSharedPreferencesBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}
}
