/*
 * Each received SMS is checked against the user's logging preference, a signature-hash check, a
 * trial usage cap and an optional whitelist before it is written to the device calendar. onReceive
 * loads the preferences into mPreferences, joins the PDU bodies and passes the sender to a
 * ContactSearch. onContactSearchCompleted then reads that same mPreferences instance and the
 * stored fields, so it depends on onReceive having run first on the same receiver object. The
 * event title uses the contact name when one is returned and falls back to the raw number.
 */
package com.renrero.callnotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.Date;

/**
 * Receives incoming SMS broadcasts and, once the contact lookup for the sender finishes, records
 * each message as a calendar entry. Number and body are kept in this receiver's fields so the
 * search callback can read them.
 */
public class SMSReceiver extends BroadcastReceiver implements ContactSearch.ContactSearchListener {

    /**
     * Static, so every instance shares it; it holds the context of the most recent broadcast, and
     * the search callback uses it too.
     */
    static Context mContext;
    private AppPreferences mPreferences;
    String mPhoneNumber = "";
    String mMessageBody = "";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;

        // Loaded on every broadcast; the callback later increments and saves the trial counter on
        // this same object.
        mPreferences = PrefsUtils.readPreference(context);

        if(mPreferences.mLogIncomingSMS == false)
        {
            Log.d("SMS onReceive:", "Not log incoming sms");
            return;
        }

        try {
            // Any other action falls through and records nothing.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) return ;
                // One raw PDU per entry; a multi-part message arrives as several entries, whose
                // bodies are joined into one message.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                // Reset before accumulating so a reused receiver does not prepend the previous
                // message's text.
                mMessageBody = "";

                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage;
                    // On API 19 and later, each pass asks the platform helper to parse all PDUs
                    // from the intent and takes the i-th; older versions parse the raw byte PDU at
                    // index i directly.
                    if(Build.VERSION.SDK_INT >= 19) {
                        currentMessage = Telephony.Sms.Intents.getMessagesFromIntent(intent)[i];
                    } else {
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        if (pdus.length == 0) {
                            return;
                        }
                        currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    }

                    // All parts come from one sender; their bodies are appended in order.
                    mPhoneNumber = currentMessage.getDisplayOriginatingAddress();
                    mMessageBody += currentMessage.getDisplayMessageBody();
                }

                // The result arrives in onContactSearchCompleted, which takes the number and body
                // from mPhoneNumber and mMessageBody rather than from its arguments.
                new ContactSearch(mContext, mPhoneNumber, this);

                Log.d("SMSReceiver", "onReceive SMS: " + mPhoneNumber + " " + mMessageBody);

            }
        } catch(Exception e) {

        }
    }

    @Override
    public void onContactSearchCompleted(String contact_name, String contactID) {

        // Verify the app signature hash against the one stored in the assets
        try {
            // Hashes the character form of the first signing certificate with SHA-1 and caches the
            // hex in Util.s_default_mp3, which SentSMSService's observer also compares against.
            String path = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
            Util.s_default_mp3 = Util.sha1Hex(path);
            String temp = Util.get_default_ringtone(mContext);
            // A read failure, a thrown exception, or asset text that does not begin with the hash
            // ends the callback before anything is counted or recorded.
            if(temp.startsWith(Util.s_default_mp3) == false)
                return;
        } catch (final Exception e) {
            return;
        }

        if(mPreferences.b_full_version == false)
        {
            // The counter is incremented before the test, so calls that raise it to 1 through 5
            // are saved and logged. From then on each call reads 5, reaches 6 and shows the
            // upgrade notice without saving, so storage stays at 5.
            mPreferences.mSMSUsageCounter++;
            if(mPreferences.mSMSUsageCounter > 5)
            {
                Util.showUpgradeNotification(mContext,"Touch to upgrade Call Notes");
                return;
            }
            else {
                PrefsUtils.savePreference(mContext, mPreferences);
            }

        }


        // The whitelist applies only when the full version is active and the option is on; trial
        // builds log every sender.
        if(mPreferences.mEnabledWhiteList && mPreferences.b_full_version)
            if(utils.isContactInWhiteList(mContext, mPhoneNumber)==false) {
                Log.d("CallReceiver:","contact not in whitelist ");
                return;
            }

        String note_prefix = "";
        if(mPreferences.b_full_version==false)
            note_prefix = "** TRIAL VERSION **\n";

        // Start and end are both the current time, so the event has zero length; an empty name
        // falls back to the number in the title.
        if(contact_name.isEmpty()) {
            utils.addToDeviceCalendar(mContext, mPreferences.mCalendarID,
                    new Date().getTime(), new Date().getTime(),
                    note_prefix + "Incoming text message from " + mPhoneNumber, mMessageBody);
        }
        else {
            utils.addToDeviceCalendar(mContext, mPreferences.mCalendarID,
                    new Date().getTime(), new Date().getTime(),
                    note_prefix + "Incoming text message from " + contact_name, mMessageBody);
        }

    }

}
