/*
 * Shows the settings screen: check boxes and spinners are filled from the stored preferences, and
 * each change is written back at once through a read, change and save cycle. Opening it also
 * requests every permission the app declares and starts SentSMSService. The calendar spinner's
 * positions index mCalendars, which is filled before that spinner gets its listener.
 */
package com.renrero.callnotes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.renrero.callnotes.WhiteList.WhiteListActivity;

/**
 * Launcher screen: the settings, each saved as soon as it changes. It also asks for the runtime
 * permissions and starts the outgoing SMS watcher.
 */
public class MainActivity extends AppCompatActivity
		implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	/**
	 * Calendars in spinner order; onItemSelected reads the id and name of the chosen position from
	 * here.
	 */
	private myCalendar[] mCalendars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		try {
			// Asks for every permission listed in the manifest in one request, with request code
			// 0.
			ActivityCompat.requestPermissions(this, getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// our own package is always installed
		}
		// Runs each time this screen is created, not only on the first launch.
		startService(new Intent(this, SentSMSService.class));

		AppPreferences preferences = PrefsUtils.readPreference(getApplicationContext());

		setupCheckBox(R.id.cb_log_calls, preferences.mLogCalls);
		setupCheckBox(R.id.cb_log_incoming_sms, preferences.mLogIncomingSMS);
		setupCheckBox(R.id.cb_log_outgoing_sms, preferences.mLogOutgoingSMS);
		setupCheckBox(R.id.cb_save_gps, preferences.mSaveGPSLocation);
		setupCheckBox(R.id.cb_white_list, preferences.mEnabledWhiteList);

		Spinner spinnerCalendar = findViewById(R.id.spinner_calendar);
		// Must run before the calendar spinner gets its listener, since every selection indexes
		// this array.
		mCalendars = utils.getCalendar(getApplicationContext(), mCalendars, spinnerCalendar);
		setupSpinner(spinnerCalendar, preferences.mCalendarIndex);
		setupSpinner(findViewById(R.id.spinner_call_duration), preferences.mCallDurationIndex);
		setupSpinner(findViewById(R.id.spinner_call_note), preferences.mCallNoteIndex);
		setupSpinner(findViewById(R.id.spinner_reminder), preferences.mReminderIndex);
	}

	private void setupCheckBox(int id, boolean checked) {
		CheckBox checkBox = findViewById(id);
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(this);
	}

	private void setupSpinner(Spinner spinner, int position) {
		// A stored index past the end, such as 2 when only two items are listed, is not applied,
		// and the spinner keeps its default selection.
		if (position < spinner.getCount())
			spinner.setSelection(position);
		spinner.setOnItemSelectedListener(this);
	}

	/**
	 * Each change reads the stored preferences again, so the counters that the receivers keep
	 * there are saved back unchanged.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		AppPreferences preferences = PrefsUtils.readPreference(getApplicationContext());
		switch (button.getId()) {
		case R.id.cb_log_calls:
			preferences.mLogCalls = checked;
			break;
		case R.id.cb_log_incoming_sms:
			preferences.mLogIncomingSMS = checked;
			break;
		case R.id.cb_log_outgoing_sms:
			preferences.mLogOutgoingSMS = checked;
			break;
		case R.id.cb_save_gps:
			preferences.mSaveGPSLocation = checked;
			break;
		case R.id.cb_white_list:
			preferences.mEnabledWhiteList = checked;
			break;
		}
		// The whole object is saved, so every field must come from the fresh read above and not
		// from values held since onCreate.
		PrefsUtils.savePreference(getApplicationContext(), preferences);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		AppPreferences preferences = PrefsUtils.readPreference(getApplicationContext());
		switch (parent.getId()) {
		case R.id.spinner_calendar:
			preferences.mCalendarIndex = position;
			// The id and name are stored next to the index, so they can be used without the
			// spinner or a new calendar query.
			preferences.mCalendarID = mCalendars[position].getID();
			preferences.mCalendarName = mCalendars[position].getName();
			break;
		case R.id.spinner_call_duration:
			preferences.mCallDurationIndex = position;
			break;
		case R.id.spinner_call_note:
			preferences.mCallNoteIndex = position;
			break;
		case R.id.spinner_reminder:
			preferences.mReminderIndex = position;
			break;
		}
		PrefsUtils.savePreference(getApplicationContext(), preferences);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both entries open a screen; any other item goes to the default handling.
		switch (item.getItemId()) {
		case R.id.action_whitelist:
			startActivity(new Intent(this, WhiteListActivity.class));
			return true;
		case R.id.action_about:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
