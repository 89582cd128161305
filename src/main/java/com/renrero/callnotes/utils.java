/*
 * Static helpers that read the contacts and calendar providers, write call events into a device
 * calendar and match numbers against the white list database. Most results go back to the caller.
 * The contact lookup instead leaves its result in the shared mContactName field, which callers
 * read after the call.
 */
package com.renrero.callnotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.renrero.callnotes.sql.ContactRecord;
import com.renrero.callnotes.sql.DatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Contact, calendar and white list helpers shared by the receivers, the service and the screens.
 */
public class utils {

	/**
	 * Name found by the last retrieveContactRecord, empty when the number matched no contact.
	 */
	public static String mContactName = "";

	public static void retrieveContactRecord(Context context, String number) {
		// Cleared first, so a number with no contact leaves no stale name from an earlier lookup.
		mContactName = "";
		// The number is URI-encoded, so characters such as "+" or "#" stay inside one path
		// segment.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				mContactName = cursor.getString(0);
			cursor.close();
		}
	}

	/**
	 * Reads the device calendars and shows their names in the spinner. The adapter's positions
	 * match the returned array.
	 */
	static myCalendar[] getCalendar(Context context, myCalendar[] calendars, Spinner spinner) {
		// A null cursor leaves this empty array, so the spinner gets no items.
		calendars = new myCalendar[0];
		Cursor cursor = context.getContentResolver().query(Calendars.CONTENT_URI,
				new String[] {Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			calendars = new myCalendar[cursor.getCount()];
			// Per the projection, cursor column 1 is the display name and column 0 is the id.
			for (int i = 0; cursor.moveToNext(); i++)
				calendars[i] = new myCalendar(cursor.getString(1), cursor.getString(0));
			cursor.close();
		}

		String[] names = new String[calendars.length];
		for (int i = 0; i < calendars.length; i++)
			names[i] = calendars[i].getName();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return calendars;
	}

	static String getDurationTimeFromMillseconds(long millis) {
		long seconds = millis / 1000;
		// For example, 3725000 ms is 3725 s and shows as "1:02:05"; hours do not wrap, so 90000 s
		// shows as "25:00:00".
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * The calendar provider's base URI, ending in "/". Every release this app runs on has the
	 * same authority, so the flag changes nothing.
	 */
	static String getCalendarUriBase(boolean eventUri) {
		return CalendarContract.CONTENT_URI + "/";
	}

	public static boolean isContactInWhiteList(Context context, String number) {
		DatabaseHandler database = new DatabaseHandler(context, "whitelist");
		ArrayList<ContactRecord> contacts = database.getAllContacts();
		// The database is closed before the loop, since the whole list is already in memory.
		database.close();

		// Only digits are compared, so "(555) 123-4567" matches "555.123.4567", but "+1 555 123
		// 4567" does not match "5551234567".
		String digits = stripNonDigits(number);
		for (ContactRecord record : contacts) {
			if (stripNonDigits(record.getPhoneNumber()).equals(digits))
				return true;
		}
		return false;
	}

	static void addToDeviceCalendar(Context context, String calendarId, long startDate, long endDate, String title, String description) {
		ContentValues values = new ContentValues();
		// Start and end are epoch milliseconds, and the event is a timed one in the device's
		// current time zone.
		values.put(Events.DTSTART, startDate);
		values.put(Events.DTEND, endDate);
		values.put(Events.TITLE, title);
		values.put(Events.DESCRIPTION, description);
		values.put(Events.ALL_DAY, 0);
		values.put(Events.CALENDAR_ID, calendarId);
		values.put(Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
		// The URI of the new row is not returned.
		context.getContentResolver().insert(Events.CONTENT_URI, values);
	}

	public static String stripNonDigits(String text) {
		// "\\D" drops every non-digit, so "+1 (555) 123" becomes "1555123".
		return text.replaceAll("\\D", "");
	}
}
