/*
 * Outgoing text messages are recorded as calendar events by watching the SMS content provider.
 * onStartCommand registers a MyObserver on that provider. On each change, if the asset text
 * matches the cached hash and outgoing logging is on, the observer restarts a 3-second timer, so a
 * burst of changes leads to one delayTask run. That task reads the first row returned for the sent
 * folder. If the row is recent, it stores the body and address in static fields and starts a
 * ContactSearch, whose callback writes the event using the preferences the observer loaded.
 */
package com.renrero.callnotes;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SentSMSService extends Service implements ContactSearch.ContactSearchListener {

    static Context mContext;
    private AppPreferences mPreferences;
    static boolean mListenerSet = false;
    static String mSMSAddress = "";
    static String mMessageBody = "";

    Timer mDelayTimer = new Timer();

    @Override
    public void onCreate() {
        mContext = this;

        if(!mListenerSet) {
            mListenerSet = true;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A new observer is registered on every start command, so each further start adds another
        // observer.
        MyObserver observer = new MyObserver(new Handler());
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        contentResolver.registerContentObserver(Uri.parse("content://sms"), true, observer);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    class delayTask extends TimerTask {
        public void run() {

            cancel();
            Cursor cr = null;
            try {

                Uri uriSMSURI = Uri.parse("content://sms/sent");

                cr = getContentResolver().query(uriSMSURI, null, null, null, null);

                // The query has no sort order and only its first row is read; an empty cursor
                // makes the column reads throw, and the catch below logs that.
                cr.moveToNext();
                long date = cr.getLong(cr.getColumnIndex("date"));
                int status = cr.getInt(cr.getColumnIndex("status"));

                // Only handle messages sent within the last 5 seconds
                if(new Date().getTime() - 5000 < date) {
                    // The task runs 3 seconds after the last change, so a sent message must be
                    // dated within about 2 seconds before that change to pass the 5-second window.
                    mMessageBody = cr.getString(cr.getColumnIndex("body"));
                    mSMSAddress = cr.getString(cr.getColumnIndex("address"));
                    // A missing address becomes "Unknown" for both the contact lookup and the
                    // event title.
                    if(mSMSAddress==null || mSMSAddress.isEmpty()) mSMSAddress = "Unknown";
                    Log.d("SentSMS: ", mSMSAddress + " " + mMessageBody);

                    new ContactSearch(mContext, mSMSAddress, SentSMSService.this);
                }


            }
            catch(Exception e) {
                Log.d("SentSMS: ", e.toString());
            }
            finally {
                if (cr != null) cr.close();
            }


        }
    }


    class MyObserver extends ContentObserver {
        private int id = 0;

        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Verify the app signature hash against the one stored in the assets
            String temp = Util.get_default_ringtone(mContext);
            if(temp.startsWith(Util.s_default_mp3) == false)
                return;

            mPreferences = PrefsUtils.readPreference(mContext);
            if(mPreferences.mLogOutgoingSMS == false)
            {
                Log.d("SMS ContentObserver:", "Not log outgoing sms");
                return;
            }

            try {
                // Cancelling the old timer drops its pending task so that only the last change in
                // a burst triggers a read. A cancelled Timer cannot schedule again, so a fresh one
                // is created.
                mDelayTimer.cancel();
            }
            catch (Exception e) {

            }
            mDelayTimer = new Timer();
            mDelayTimer.schedule(new delayTask(), 3000);


        }
    }

    @Override
    public IBinder onBind(Intent arg0){
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onContactSearchCompleted(String contact_name, String contactID) {

        // Uses the mPreferences loaded by the observer before the timer was set; an empty name
        // falls back to the stored address.
        if(contact_name.isEmpty()) {

            utils.addToDeviceCalendar(mContext, mPreferences.mCalendarID, new Date().getTime(),
                    new Date().getTime(),
                    "Outgoing text message to "+ mSMSAddress, mMessageBody);
        }
        else {
            utils.addToDeviceCalendar(mContext, mPreferences.mCalendarID, new Date().getTime(),
                    new Date().getTime()
                    , "Outgoing text message to "+ contact_name, mMessageBody);
        }

    }

}
