/*
 * Shows a note screen for one call or message and writes it to a device calendar as an event.
 * onCreate reads the details from the intent extras that CallReceiver fills, then fills the fields
 * and spinners. For missed calls, or when preferences say not to prompt, it saves at once and
 * finishes. Otherwise the save menu item calls saveCallNote. That method builds the title and
 * description and adds an optional GPS location. It then calls addToDeviceCalendar to insert the
 * event and an optional reminder.
 */
package com.renrero.callnotes;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

//===================================================================================
//
//====================================================================================
public class CallLogActivity extends AppCompatActivity {
	/**
	 * Codes carried in the "call_type" extra and compared in onCreate and saveCallNote to choose
	 * the title text.
	 */
	public static final int TYPE_INCOMING_PHONE_CALL = 0;
	public static final int TYPE_OUTGOING_PHONE_CALL	 = 1;
	public static final int TYPE_INCOMING_TEXT_MESSAGE = 2;
	public static final int TYPE_OUTGOING_TEXT_MESSAGE  = 3;
	public static final int TYPE_MISSED_CALL  = 4;

	int 	mCallType = TYPE_INCOMING_PHONE_CALL;
	String 	mName;
	String 	mPhone;
	String 	mNote;
	long	mDuration;

	EditText etName;
	EditText etPhone;
	EditText etNote;
	Spinner	spinnerReminder;
	Spinner	spinnerCalendar;

	/**
	 * Filled by utils.getCalendar in onCreate. addToDeviceCalendar takes the target calendar ID
	 * from it.
	 */
	myCalendar [] mCalendars;
	// reminder lead times in minutes, indexed by the reminder spinner position
	static final int [] mReminders   = {0, 1, 5, 10, 15, 20, 25, 30, 45, 60, 120, 180, 240, 300, 1440, 2880, 4320, 5760, 7200};

	/**
	 * Event times in epoch milliseconds. They start as now and are then replaced by the extras,
	 * where Bundle.getLong gives 0 for a missing key.
	 */
	private long mStartTime;
	private long mEndTime;

	/**
	 * Values of mPreferences.mCallNoteIndex. PROMPT_CALL_NOTE_NO makes onCreate save without
	 * showing the screen.
	 */
	public static final int PROMPT_CALL_NOTE_ALWAYS = 0;
	public static final int   PROMPT_CALL_NOTE_NO   = 1;
	private AppPreferences mPreferences;

	//=================================================================================================                                      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_log);

		// Read once here. saveCallNote writes the reminder position back through this same object.
		mPreferences 		= PrefsUtils.readPreference(getApplicationContext());
		mStartTime 			= (new Date()).getTime();
		mEndTime  			= (new Date()).getTime(); 

		Bundle bundle = getIntent().getExtras();

		if(bundle != null)
		{
			mCallType  = bundle.getInt("call_type");
			mName      = bundle.getString("name");
			mPhone     = bundle.getString("phone");
			mNote      = bundle.getString("note");
			mDuration  = bundle.getLong("duration");
			mStartTime = bundle.getLong("start_time");
			mEndTime   = bundle.getLong("end_time");
		}
		else
			finish();

		etName = findViewById(R.id.et_name);
		etPhone = findViewById(R.id.et_phone);
		etNote = findViewById(R.id.et_note);

		spinnerReminder = findViewById(R.id.spinner_reminder);
		spinnerCalendar = findViewById(R.id.spinner_calendar);

		// Restores the reminder position that saveCallNote stored last time.
		spinnerReminder.setSelection(mPreferences.mReminderIndex);
		
		mCalendars = utils.getCalendar(getApplicationContext(), mCalendars, spinnerCalendar);
		// The stored calendar position is used only if it still fits the current list. For
		// example, position 3 with two calendars leaves the spinner's default.
		if ( mPreferences.mCalendarIndex < mCalendars.length )
			spinnerCalendar.setSelection(mPreferences.mCalendarIndex);

		if ( mName == null )
			mName = "";

		// A missing or empty number becomes "Unknown", so a missed-call title then reads "Missed
		// call from Unknown".
		if ( mPhone == null || mPhone.isEmpty() )
			mPhone = "Unknown";

		if ( mName != null && !mName.isEmpty() )
			setTitle("Call note for " + mName); 
		else	
			setTitle("Call note for " + mPhone);

		etName.setText( mName );
		etPhone.setText( mPhone );
		etNote.setText( mNote );

		// Missed calls and the no-prompt setting never wait for the user. The note is saved with
		// the text from the extras and the screen closes. Otherwise focus goes to the note box for
		// typing.
		if ( mCallType == TYPE_MISSED_CALL || mPreferences.mCallNoteIndex == PROMPT_CALL_NOTE_NO ) {
			saveCallNote();
			finish();
		}
		else 
			etNote.requestFocus();
	}
	
	//=======================================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_call_log, menu);
		return true;
	}
	
	//=======================================================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// the back key is swallowed so the note is only closed via save or cancel
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
	
	//=======================================================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		
		switch (item.getItemId()) {
		// Cancel closes without writing anything to the calendar.
		case R.id.menu_action_cancel:
			closeWithoutSaving();
			break;
			
		case R.id.menu_action_save:
			// The screen closes only when the save worked. On failure saveCallNote has shown a
			// toast and the screen stays open for another try.
			if ( saveCallNote() )
				finish();
			break;
			
		default: 
			break;
		}
			
		return super.onOptionsItemSelected(item);
	} 
	
	//=======================================================================================	
	private GPSTracker mGPSTracker = null;

	/**
	 * Releases the tracker that saveCallNote obtained. The null check makes this a no-op when GPS
	 * was not used.
	 */
	private void freeGPSTracker()
	{
		if ( mGPSTracker != null ) {
			mGPSTracker.stopUsingGPS();
			mGPSTracker = null;
		}
	}
	
	//=======================================================================================	
	private void closeWithoutSaving() {
		finish(); 		
	}
	
	//=======================================================================================
	String mContactId = "";

	/**
	 * Builds the title and description for the current call type. Text message types get no title,
	 * only the note. Saves the chosen reminder position back to preferences, but not the calendar
	 * position. Returns false, and tells the user, when the calendar did not take the note.
	 */
	private boolean saveCallNote() {
		String location = "";
		String title = "";
		String description = "";		

		if ( mPreferences.mSaveGPSLocation ) {
			mGPSTracker = GPSTracker.getInstance(getApplicationContext());

			if ( mGPSTracker.canGetLocation() ) {

				double lat = mGPSTracker.getLatitude();
				double lon = mGPSTracker.getLongitude();

				// A reading with either coordinate exactly 0 counts as no fix. For example, 48.85
				// and 2.35 give "48.85, 2.35", but a latitude of 0.0 gives no location.
				if (lat != 0 && lon != 0)
					location = lat + ", " + lon;
			}
		}
		
		// prepare call log for missed call
		if ( mCallType == TYPE_MISSED_CALL ) {

			// Missed calls read mName and mPhone, not the edit boxes, because they are saved
			// before the user could edit. A name that is empty or literally "Unknown" gives a
			// phone-only title.
			if ( mName.isEmpty() || mName.equals("Unknown")) {
				title       = "Missed call from " + mPhone;
			}
			else {

				title        = "Missed call from " + mName + " " + mPhone;
			}
			
			description  = title;
		}

		// Calls read the edit boxes, so a name or number the user changed appears in the title.
		// The description starts with mDuration (milliseconds) formatted by
		// utils.getDurationTimeFromMillseconds.
		if (mCallType == CallLogActivity.TYPE_INCOMING_PHONE_CALL ) {
			description =  "Call duration: " + utils.getDurationTimeFromMillseconds(mDuration); 

			if ( etName.getText().toString().isEmpty() )
				title       = "Incoming phone call from " +  etPhone.getText().toString();
			else	
				title       = "Incoming phone call from " + 
				etName.getText().toString() + " " + 
				etPhone.getText().toString();
		}
		else 
			if ( mCallType == CallLogActivity.TYPE_OUTGOING_PHONE_CALL ) {
				description = "Call duration: " + utils.getDurationTimeFromMillseconds(mDuration); 

				if ( etName.getText().toString().isEmpty() )
					title        = "Outgoing phone call to " + etPhone.getText().toString();
				else	
					title        = "Outgoing phone call to " + etName.getText().toString() + " " + 
					etPhone.getText().toString();
			}

		description += "\n\n" + etNote.getText().toString();

		boolean saved = addToDeviceCalendar(mStartTime, mEndTime, title, description, location);
		// The tracker is released whether or not the insert worked.
		freeGPSTracker();
		if ( !saved )
			Toast.makeText(getApplicationContext(), "Call note not saved", Toast.LENGTH_LONG).show();

		// The reminder position is stored even when the event was not saved.
		mPreferences.mReminderIndex = spinnerReminder.getSelectedItemPosition();
		PrefsUtils.savePreference(getApplicationContext(), mPreferences);
		return saved;
	}
	
	//=======================================================================================
	private boolean addToDeviceCalendar(long startDate, long endDate, String title, String description, String location) {

		// Returns false when the event is not saved, for example on a null insert result or a bad
		// calendar index.
		try
		{
		    String demoCalendar = "";
		    // Non-full builds prefix a marker line to the description.
		    if (!mPreferences.b_full_version)
		    demoCalendar = "** TRIAL VERSION **" + "\n";
		    
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Events.DTSTART, startDate);
			values.put(Events.DTEND, endDate);
			values.put(Events.TITLE, title);
			values.put(Events.DESCRIPTION, demoCalendar + description);
			
			if (!location.isEmpty())
				values.put(Events.EVENT_LOCATION, location);
			
			// HAS_ALARM is set on every event, even when no reminder row is added below.
			values.put(Events.HAS_ALARM, 1);
			values.put(Events.ALL_DAY, 0); //0 for false, 1 for true
	
			// The spinner's selected item id indexes mCalendars. An id outside the array throws,
			// and the catch returns false.
			String calID = mCalendars[ (int)spinnerCalendar.getSelectedItemId() ].getID();
	
			values.put(Events.CALENDAR_ID, calID);
			// The event uses the device's default time zone id.
			values.put(Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
			
			System.out.println( Calendar.getInstance().getTimeZone().getID() );		
	
			// The insert returns the new event's content URI, or null. Its last path segment is
			// the event id used for the reminder.
			Uri event = cr.insert(Events.CONTENT_URI, values);
			
			// Position 0 (0 minutes) adds no reminder row. Position 4, for example, adds an alert
			// 15 minutes before the start.
			if ( spinnerReminder.getSelectedItemPosition() > 0 ) {
				Uri REMINDERS_URI = Uri.parse(utils.getCalendarUriBase(true) + "reminders");
				ContentValues reminder_values = new ContentValues();
	
				// If the event insert returned null, this line throws and the method returns false
				// from the catch.
				reminder_values.put("event_id", Long.parseLong(event.getLastPathSegment()));
				reminder_values.put("method", Reminders.METHOD_ALERT);
				reminder_values.put("minutes", mReminders[ spinnerReminder.getSelectedItemPosition() ]);
	
				cr.insert(REMINDERS_URI, reminder_values);		
			}
			// The reminder insert's result is not checked, so success depends only on the event
			// insert.
			return event != null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
