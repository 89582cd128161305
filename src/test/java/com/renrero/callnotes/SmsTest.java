/*
 * Drives SMS logging from start to finish on a simulated phone: raw 3GPP PDUs go through
 * SMSReceiver, sent messages reach SentSMSService through a content-change notice, and each test
 * reads back the calendar rows that Host records. setUp installs the Host fixture, maps 5551234 to
 * Ann and sets calendar ID "2", so the expected titles and calendar IDs are fixed. Event writing
 * is checked by waiting on the size of Host.inserted with a timeout, never at once, so every
 * helper first notes the current count.
 */
package com.renrero.callnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HexFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    // SMS-DELIVER PDUs: "Call me back" from 5551234, "On my way" from 5559876
    private static final String FROM_ANN = "00040781551532F40000622115103000000CC3309B0D6A9741E2F0780D";
    private static final String FROM_STRANGER = "00040781559578F6000062211510300000094F37A89D07DDC379";
    // the two UCS-2 parts of "Call me back after lunch" from 5551234
    private static final String LONG_FROM_ANN_1 = "00440781551532F40008622115103000002005000301020100430061006C006C0020006D00650020006200610063006B0020";
    private static final String LONG_FROM_ANN_2 = "00440781551532F40008622115103000001C050003010202006100660074006500720020006C0075006E00630068";

    /**
     * Context returned by Host.install(); every delivery hands it to the receiver.
     */
    private Context phone;

    @Before
    public void setUp() throws Exception {
        phone = Host.install();
        Host.contacts.put("5551234", "Ann");
        // Calendar index 1 and ID "2" make the CALENDAR_ID assertions below expect "2"; other
        // preference fields keep their current values.
        Host.settings(p -> {
            p.mCalendarIndex = 1;
            p.mCalendarID = "2";
        });
    }

    /** Broadcasts one message, in one or more parts, as the phone does. */
    private void deliver(String... pdus) {
        // Each hex PDU becomes a byte array inside an Object[], one entry per part in order, so a
        // multi-part message travels as several entries in one broadcast.
        Object[] raw = new Object[pdus.length];
        for (int i = 0; i < pdus.length; i++)
            raw[i] = HexFormat.of().parseHex(pdus[i]);
        // The receiver is called directly instead of through the broadcast system, with the
        // "format" extra set to 3gpp, the platform's name for GSM-style PDUs.
        new SMSReceiver().onReceive(phone, new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", raw)
                .putExtra("format", "3gpp"));
    }

    private void receive(String pdu) throws InterruptedException {
        // Noting the count first means the wait ends once this message has added its own row, up
        // to 2000 ms.
        int before = Host.inserted.size();
        deliver(pdu);
        Host.await(() -> Host.inserted.size() > before, 2000);
    }

    /**
     * Starts the outgoing SMS watcher as MainActivity does. Its check compares the assets with the
     * hash that the receivers keep in Util.s_default_mp3: the test hands it both.
     */
    private void startWatcher() throws Exception {
        // Setting up MainActivity is what produces the start intent; the service is then built by
        // hand so both its intent and its assets come from the test.
        Intent start = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedService();
        // Util.s_default_mp3 gets Host.signatureHash and getAssets returns Host.assets, so the
        // check compares data that belong together.
        Util.s_default_mp3 = Host.signatureHash;
        ServiceController.of(new SentSMSService() {
            @Override
            public AssetManager getAssets() {
                return Host.assets;
            }
        }, start).create().startCommand(0, 1);
    }

    /**
     * age is subtracted from the current time to back-date the message: 10000 gives a
     * ten-second-old message that must not be logged, 0 gives a fresh one that must be.
     */
    private void send(long age, String body) throws InterruptedException {
        int before = Host.inserted.size();
        // The row goes to the front of Host.sentSms so it counts as the newest; its values are the
        // timestamp, 0, the body and the recipient 5551234, in that order.
        Host.sentSms.add(0, new Object[] {System.currentTimeMillis() - age, 0, body, "5551234"});
        Host.app.getContentResolver().notifyChange(Uri.parse("content://sms/sent"), null);
        // When nothing is logged, as for "too old", the 4500 ms wait simply runs out and the test
        // goes on to its emptiness check.
        Host.await(() -> Host.inserted.size() > before, 4500);
    }

    @Test
    public void incomingMessagesFromTwoSendersBecomeTwoEvents() throws Exception {
        receive(FROM_ANN);
        receive(FROM_STRANGER);

        // 5551234 is shown as Ann from the contacts map set in setUp, while 5559876 has no entry
        // and stays a bare number; both titles carry the trial prefix because the full version is
        // not turned on here.
        List<ContentValues> events = Host.rows("events");
        assertEquals(2, events.size());
        assertEquals("** TRIAL VERSION **\nIncoming text message from Ann", events.get(0).getAsString(Events.TITLE));
        assertEquals("Call me back", events.get(0).getAsString(Events.DESCRIPTION));
        assertEquals("2", events.get(0).getAsString(Events.CALENDAR_ID));
        assertEquals("** TRIAL VERSION **\nIncoming text message from 5559876", events.get(1).getAsString(Events.TITLE));
    }

    @Test
    public void longMessageAndAnotherArrivingTogetherBecomeTwoWholeEvents() throws Exception {
        // Both parts of the long message arrive in one broadcast and a separate message follows
        // straight away; the parts must be joined in order into one description and kept apart
        // from the other message.
        deliver(LONG_FROM_ANN_1, LONG_FROM_ANN_2);
        deliver(FROM_STRANGER);
        // deliver does not wait, so this waits for both rows together.
        Host.await(() -> Host.inserted.size() >= 2, 2000);

        List<ContentValues> events = Host.rows("events");
        assertEquals(2, events.size());
        // Row order is not assumed: each description is matched by the sender name or number at
        // the end of its title.
        for (ContentValues event : events)
            assertEquals(event.getAsString(Events.TITLE).endsWith("Ann") ? "Call me back after lunch" : "On my way",
                    event.getAsString(Events.DESCRIPTION));
    }

    @Test
    public void newestSentMessageYoungerThanFiveSecondsBecomesAnEvent() throws Exception {
        startWatcher();
        send(10000, "too old");
        assertTrue(Host.inserted.isEmpty());

        send(0, "On my way");
        ContentValues event = Host.rows("events").get(0);
        // Unlike the incoming titles, the outgoing title carries no trial prefix.
        assertEquals("Outgoing text message to Ann", event.getAsString(Events.TITLE));
        assertEquals("On my way", event.getAsString(Events.DESCRIPTION));
        assertEquals("2", event.getAsString(Events.CALENDAR_ID));
    }

    @Test
    public void sixthTrialMessageOnlyNotifies() throws Exception {
        // With the counter preset to 4, the next message is still logged, and the one after it,
        // the sixth by the test's name, only raises a notification and adds no event.
        Host.settings(p -> p.mSMSUsageCounter = 4);
        receive(FROM_ANN);
        assertEquals(1, Host.rows("events").size());
        NotificationManager manager = (NotificationManager) Host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        receive(FROM_ANN);
        assertEquals(1, Host.rows("events").size());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void messagesAreNotLoggedWhenTheSettingsAreOff() throws Exception {
        // With both directions off, neither the receiver nor the watcher may add a row; receive
        // and send each wait out their timeouts before the final check.
        Host.settings(p -> {
            p.mLogIncomingSMS = false;
            p.mLogOutgoingSMS = false;
        });
        receive(FROM_ANN);
        startWatcher();
        send(0, "On my way");
        assertTrue(Host.inserted.isEmpty());
    }
}
