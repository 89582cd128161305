/*
 * Static helpers used by the SMS handlers: SHA-1 hex hashing, reading a text from the app's
 * assets, detecting telephony hardware and posting the trial-expired notification. The static
 * strings are process-wide state. s_default_mp3 is set in SMSReceiver, and both SMS paths compare
 * it against what get_default_ringtone returns.
 */
package com.renrero.callnotes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    static String s_global_ringtone = "default";
    static String s_custom_led = "";
    static String s_default_mp3 = "";
    static String s_temp_v = "";

    public static String sha1Hex(String toHash)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        byte[] buffer = toHash.getBytes("UTF-8");
        md.update(buffer);
        byte[] digest = md.digest();

        String hexStr = "";
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading one, so each
            // byte gives exactly two digits: 0x0a becomes 10a, then 0a. A 20-byte SHA-1 digest
            // yields 40 characters.
            hexStr += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        }
        return hexStr;
    }

    // Reads the stored signature hash from the assets; falls back to the asset name
    public static String get_default_ringtone(Context context) {

        // The asset name is kept Base64-encoded and decoded at run time; if the asset cannot be
        // opened or is empty, the decoded name itself is returned.
        byte[] nameBytes = Base64.decode("VG9uZV9kZWZhdWx0Lm1wMw==", 0);
        String bleah = new String(nameBytes);
        try {
            InputStream myInput = context.getAssets().open(bleah);
            byte[] buffer = new byte[2048];
            // A single read of up to 2048 bytes. The conversion below turns the whole buffer into
            // a string, not only siglen bytes, so unused bytes become NUL characters at the end;
            // callers test with startsWith, which is unaffected by that tail.
            int siglen = myInput.read(buffer);
            myInput.close();
            write_log("Saved sig: " + new String(buffer));

            if(siglen>0)
                bleah = new String(buffer);
        }
        catch (IOException io) {
        }
        catch (NullPointerException io) {
        }
        return bleah;
    }

    public static boolean isDevicePhone(Context context) {
        boolean isPhone = false;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any phone type other than none counts as a phone; an exception leaves the result
            // false.
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                isPhone = false;
            } else {
                isPhone = true;
            }
        } catch (Exception tm) {
            tm.getMessage();
        }
        return isPhone;
    }

    public static void showUpgradeNotification(Context context, String message) {
        try {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification notification = new Notification.Builder(context)
                    .setTicker("Call Notes")
                    .setSmallIcon(R.drawable.ic_bell_32x32)
                    .setContentTitle("Trial version expired")
                    .setContentText(message)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .build();

            NotificationManager notificationManager
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 2234 plus cancel-then-notify means a new upgrade notice replaces the
            // earlier one instead of stacking one per blocked message. Touching it opens
            // MainActivity and removes it.
            notificationManager.cancel(2234);
            notificationManager.notify(2234, notification);
        } catch (Exception e) {
        }
    }

    public static void write_log(String s) {
    }

}
