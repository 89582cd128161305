/*
 * Maps each AppPreferences field to a key in one private shared preferences file. readPreference
 * supplies a default for every key never stored, and savePreference writes every field back.
 * Callers read, change the fields they need and save the whole object, so the fields they did not
 * touch keep their stored values.
 */
package com.renrero.callnotes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and saves AppPreferences in the app's shared preferences. A new install logs calls and
 * both kinds of text message, every call length, and always prompts for a note.
 */
public class PrefsUtils {
	private static final String PREFS_NAME = "call_notes_prefs";

	public static AppPreferences readPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		AppPreferences preferences = new AppPreferences();
		// Each key string must match the one in savePreference; changing it on one side sends the
		// stored value back to its default.
		preferences.mLogCalls = prefs.getBoolean("mLogCalls", true);
		preferences.mLogIncomingSMS = prefs.getBoolean("mLogIncomingSMS", true);
		preferences.mLogOutgoingSMS = prefs.getBoolean("mLogOutgoingSMS", true);
		preferences.mCallDurationIndex = prefs.getInt("mCallDurationIndex", 0);
		preferences.mSaveGPSLocation = prefs.getBoolean("mSaveGPSLocation", false);
		preferences.mCallNoteIndex = prefs.getInt("mCallNoteIndex", CallLogActivity.PROMPT_CALL_NOTE_ALWAYS);
		// Calendar name and id stay empty until a calendar is chosen on the settings screen.
		preferences.mCalendarName = prefs.getString("mCalendarName", "");
		preferences.mCalendarID = prefs.getString("mCalendarID", "");
		preferences.mCalendarIndex = prefs.getInt("mCalendarIndex", 0);
		preferences.mReminderIndex = prefs.getInt("mReminderIndex", 0);
		preferences.mEnabledWhiteList = prefs.getBoolean("mEnabledWhiteList", false);
		// The counters are saved along with the settings, so a save from any caller writes back
		// whatever counts it read.
		preferences.mPhoneUsageCounter = prefs.getInt("mPhoneUsageCounter", 0);
		preferences.mSMSUsageCounter = prefs.getInt("mSMSUsageCounter", 0);
		preferences.b_full_version = prefs.getBoolean("b_full_version", false);
		return preferences;
	}

	public static void savePreference(Context context, AppPreferences preferences) {
		// apply updates the in-memory values at once and writes the file in the background, so a
		// readPreference right after it sees the change.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("mLogCalls", preferences.mLogCalls)
				.putBoolean("mLogIncomingSMS", preferences.mLogIncomingSMS)
				.putBoolean("mLogOutgoingSMS", preferences.mLogOutgoingSMS)
				.putInt("mCallDurationIndex", preferences.mCallDurationIndex)
				.putBoolean("mSaveGPSLocation", preferences.mSaveGPSLocation)
				.putInt("mCallNoteIndex", preferences.mCallNoteIndex)
				.putString("mCalendarName", preferences.mCalendarName)
				.putString("mCalendarID", preferences.mCalendarID)
				.putInt("mCalendarIndex", preferences.mCalendarIndex)
				.putInt("mReminderIndex", preferences.mReminderIndex)
				.putBoolean("mEnabledWhiteList", preferences.mEnabledWhiteList)
				.putInt("mPhoneUsageCounter", preferences.mPhoneUsageCounter)
				.putInt("mSMSUsageCounter", preferences.mSMSUsageCounter)
				.putBoolean("b_full_version", preferences.b_full_version)
				.apply();
	}
}
