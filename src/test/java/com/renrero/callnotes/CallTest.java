/*
 * Drives CallReceiver with the same phone state broadcasts the system sends, then follows each
 * call to the note screen and to the rows it writes into Host's calendar provider. Each test
 * starts from Host.install, with two calendars and one known contact, and changes the stored
 * settings through Host.settings before the call. Every call sequence ends idle, so the receiver's
 * static state starts from idle for the next call in the same test.
 */
package com.renrero.callnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract.Events;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private Context phone;

    @Before
    public void setUp() throws Exception {
        // The wrapped context is the one that passes the signature check; passing Host.app instead
        // is covered further down.
        phone = Host.install();
        Host.contacts.put("5551234", "Ann");
    }

    /**
     * A new receiver is built for each broadcast, as the system does, so only its static state
     * links the calls.
     */
    static void state(Context phone, String state, String number) {
        new CallReceiver().onReceive(phone, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    static void incomingCall(Context phone, String number) {
        state(phone, TelephonyManager.EXTRA_STATE_RINGING, number);
        // Only the ringing broadcast carries the number; the later ones rely on the number the
        // receiver saved.
        state(phone, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        state(phone, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** The note screen that the last call opened, or null when it opened none. */
    private CallLogActivity noteScreen() {
        Intent started = shadowOf(Host.app).getNextStartedActivity();
        if (started == null)
            return null;
        assertEquals(CallLogActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the screen through create, start and resume.
        return Robolectric.buildActivity(CallLogActivity.class, started).setup().get();
    }

    private ContentValues save(CallLogActivity screen, String note) {
        ((EditText) screen.findViewById(R.id.et_note)).setText(note);
        shadowOf(screen).clickMenuItem(R.id.menu_action_save);
        // A successful save closes the screen and must write exactly one event.
        assertTrue(screen.isFinishing());
        List<ContentValues> events = Host.rows("events");
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void incomingCallNoteIsSavedWithReminderInChosenCalendar() {
        Host.settings(p -> {
            // Index 1 is the second calendar, whose id is "2"; reminder index 2 is expected to
            // give a 5 minute reminder.
            p.mCalendarIndex = 1;
            p.mReminderIndex = 2;
        });
        incomingCall(phone, "5551234");

        CallLogActivity screen = noteScreen();
        assertEquals(CallLogActivity.TYPE_INCOMING_PHONE_CALL, screen.getIntent().getIntExtra("call_type", -1));
        assertEquals("Ann", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());
        ContentValues event = save(screen, "asked about the invoice");

        assertEquals("Incoming phone call from Ann 5551234", event.getAsString(Events.TITLE));
        // All three broadcasts arrive within the same second, so the recorded duration is 0:00:00.
        assertEquals("** TRIAL VERSION **\nCall duration: 0:00:00\n\nasked about the invoice",
                event.getAsString(Events.DESCRIPTION));
        assertEquals("2", event.getAsString(Events.CALENDAR_ID));
        ContentValues reminder = Host.rows("reminders").get(0);
        assertEquals(5, (int) reminder.getAsInteger("minutes"));
        // The event was the first insert, and Host hands out ids by insert count, so its id is 1.
        assertEquals(1L, (long) reminder.getAsLong("event_id"));
    }

    @Test
    public void noteGoesToTheFirstCalendarWhenTheChosenOneIsGoneAndIsKeptWhenThereIsNone() {
        // Index 2 is past the two calendars, so the first calendar, id "1", is used instead.
        Host.settings(p -> p.mCalendarIndex = 2);
        incomingCall(phone, "5551234");
        assertEquals("1", save(noteScreen(), "").getAsString(Events.CALENDAR_ID));

        // With no calendars the save fails: the screen stays open, shows a toast and writes
        // nothing beyond the earlier event.
        Host.calendars.clear();
        incomingCall(phone, "5551234");
        CallLogActivity screen = noteScreen();
        shadowOf(screen).clickMenuItem(R.id.menu_action_save);
        assertFalse(screen.isFinishing());
        assertEquals("Call note not saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.inserted.size());
    }

    @Test
    public void outgoingCallNoteIsSaved() {
        // The outgoing number arrives on its own broadcast; going off hook straight from idle then
        // makes the call outgoing.
        new CallReceiver().onReceive(phone, new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5550000"));
        state(phone, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        state(phone, TelephonyManager.EXTRA_STATE_IDLE, null);

        ContentValues event = save(noteScreen(), "");
        assertEquals("Outgoing phone call to 5550000", event.getAsString(Events.TITLE));
        assertEquals("1", event.getAsString(Events.CALENDAR_ID));
        // The default reminder index 0 writes no reminder row.
        assertTrue(Host.rows("reminders").isEmpty());
    }

    @Test
    public void missedCallIsSavedAtOnceWhateverTheMinimumLength() {
        // A minimum length setting at index 4 does not filter out missed calls.
        Host.settings(p -> p.mCallDurationIndex = 4);
        state(phone, TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        state(phone, TelephonyManager.EXTRA_STATE_IDLE, null);

        // The screen saves the event itself and closes without waiting for a note.
        assertTrue(noteScreen().isFinishing());
        assertEquals("Missed call from Ann 5551234", Host.rows("events").get(0).getAsString(Events.TITLE));
    }

    @Test
    public void noteScreenCancelBackAndNoPrompt() {
        incomingCall(phone, "5551234");
        CallLogActivity screen = noteScreen();
        // Back is consumed but does not close the note screen; only cancel does, and cancel saves
        // nothing.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        shadowOf(screen).clickMenuItem(R.id.menu_action_cancel);
        assertTrue(screen.isFinishing());
        assertTrue(Host.inserted.isEmpty());

        // With no prompt the screen still opens, but it saves at once and closes.
        Host.settings(p -> p.mCallNoteIndex = CallLogActivity.PROMPT_CALL_NOTE_NO);
        incomingCall(phone, "5551234");
        assertTrue(noteScreen().isFinishing());
        assertEquals(1, Host.rows("events").size());
    }

    @Test
    public void gpsLocationIsSavedWhenTheSettingIsOn() {
        Host.settings(p -> p.mSaveGPSLocation = true);
        // The permission, an enabled GPS provider and a last known fix are all set before the
        // call, so the tracker's first instance picks up the fix.
        shadowOf(Host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) Host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(-73.25);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        incomingCall(phone, "5551234");
        // The location is written as "latitude, longitude".
        assertEquals("45.5, -73.25", save(noteScreen(), "").getAsString(Events.EVENT_LOCATION));
    }

    @Test
    public void callsAreLoggedOnlyWhenEnabledLongEnoughAndSigned() {
        // The zero-length call falls under the minimum length at index 1, so no note screen opens.
        Host.settings(p -> p.mCallDurationIndex = 1);
        incomingCall(phone, "5551234");
        assertNull(shadowOf(Host.app).getNextStartedActivity());

        Host.settings(p -> {
            p.mCallDurationIndex = 0;
            p.mLogCalls = false;
        });
        incomingCall(phone, "5551234");
        assertNull(shadowOf(Host.app).getNextStartedActivity());

        Host.settings(p -> p.mLogCalls = true);
        // The plain application context lacks the mocked assets that answer the signature check,
        // so the call is not logged even with logging on.
        phone = Host.app;
        incomingCall(phone, "5551234");
        assertNull(shadowOf(Host.app).getNextStartedActivity());
    }

    @Test
    public void sixthTrialCallPostsTheUpgradeNotification() {
        // The first five calls each open a note screen.
        for (int call = 1; call <= 5; call++) {
            incomingCall(phone, "5551234");
            assertTrue(noteScreen() != null);
        }
        incomingCall(phone, "5551234");
        // The sixth call opens none and instead posts a notification that leads back to
        // MainActivity.
        assertNull(shadowOf(Host.app).getNextStartedActivity());

        NotificationManager manager = (NotificationManager) Host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Trial version expired", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
