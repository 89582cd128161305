/*
 * Converts each phone state broadcast into a call state and, when it differs from the last one,
 * fires one of six abstract events for a subclass to handle. The number of an outgoing call comes
 * from a separate broadcast that arrives before the call goes off hook, and it is kept for the
 * later events.
 */
package com.renrero.callnotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone state broadcasts into call events. A new receiver is made for every broadcast,
 * so the state of the call is kept in static fields.
 */
public abstract class PhonecallReceiver extends BroadcastReceiver {

	/**
	 * Starts idle, so the first ringing or off hook broadcast counts as a change.
	 */
	private static int mLastState = TelephonyManager.CALL_STATE_IDLE;
	private static Date mCallStartTime;
	private static boolean mIsIncoming;
	private static String mSavedNumber;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			// This broadcast only records the number; the call state is left to the off hook
			// broadcast that follows.
			mSavedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			return;
		}

		String stateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Any other value, or a missing extra, is taken as idle.
		int state = TelephonyManager.CALL_STATE_IDLE;
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateExtra))
			state = TelephonyManager.CALL_STATE_OFFHOOK;
		else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateExtra))
			state = TelephonyManager.CALL_STATE_RINGING;

		onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
	}

	private void onCallStateChanged(Context context, int state, String number) {
		// Repeated broadcasts of one state are dropped, so each event fires once per transition.
		if (state == mLastState)
			return;

		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			mIsIncoming = true;
			mCallStartTime = new Date();
			mSavedNumber = number;
			onIncomingCallReceived(context, number, mCallStartTime);
			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Ringing then off hook is an answered incoming call; off hook straight from idle is
			// an outgoing call.
			if (mLastState == TelephonyManager.CALL_STATE_RINGING) {
				onIncomingCallAnswered(context, mSavedNumber, mCallStartTime);
			} else {
				mIsIncoming = false;
				mCallStartTime = new Date();
				onOutgoingCallStarted(context, mSavedNumber, mCallStartTime);
			}
			break;

		case TelephonyManager.CALL_STATE_IDLE:
			// Ringing then idle is a missed call; ringing, off hook, idle ends an incoming call,
			// because mIsIncoming is still true from the ringing step.
			if (mLastState == TelephonyManager.CALL_STATE_RINGING)
				onMissedCall(context, mSavedNumber, mCallStartTime);
			else if (mIsIncoming)
				onIncomingCallEnded(context, mSavedNumber, mCallStartTime, new Date());
			else
				onOutgoingCallEnded(context, mSavedNumber, mCallStartTime, new Date());
			break;
		}
		mLastState = state;
	}

	protected abstract void onIncomingCallReceived(Context ctx, String number, Date start);

	protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start);

	protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

	protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onMissedCall(Context ctx, String number, Date start);
}
