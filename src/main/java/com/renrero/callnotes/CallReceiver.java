/*
 * Turns call events reported by PhonecallReceiver into a prompt for a call note. Start events
 * record the start time and type and call startGPS, which loads preferences and looks up the
 * contact. End and missed events record the end time and type and call askCallNote. askCallNote
 * filters by preferences, whitelist, duration, a signature check and a trial limit. It then
 * launches CallLogActivity with the call details as extras. Static fields carry state from the
 * start callback to the end callback.
 */
package com.renrero.callnotes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Date;

/**
 * This class listens for phone-level Telecom events.
 * To take advantage of this, the manifest must include the
 * READ_PHONE_STATE permission.
 */
public class CallReceiver extends PhonecallReceiver{
	static final int ID_ALWAYS_LOG 	= 0;
	/**
	 * Minimum call lengths in seconds, indexed by mCallDurationIndex. The 0 entry equals
	 * ID_ALWAYS_LOG, so it logs every call.
	 */
	static final int [] mCallDurations = {0,10,20,30,60};

	static long mStartTime;
	static long mEndTime;
	static int 	mCallType = CallLogActivity.TYPE_INCOMING_PHONE_CALL;
	static String mPhoneNumber = "";
	/**
	 * Assigned only in startGPS. askCallNote reads it, so a start event must come before an end or
	 * missed event in this process.
	 */
	private static AppPreferences mPreferences;
	
	private GPSTracker mGPSTracker = null;
	
	@Override
	protected void onIncomingCallReceived(Context ctx, String number, Date start) {
		startGPS(ctx, number);
		mStartTime = start.getTime();
		mCallType  = CallLogActivity.TYPE_INCOMING_PHONE_CALL;
	}

	@Override
	protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
		// Answering only resets the type. mStartTime stays at the ring time, so an incoming call's
		// duration includes ringing.
		mCallType  = CallLogActivity.TYPE_INCOMING_PHONE_CALL;
	}

	@Override
	protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
		mPhoneNumber = number;
		mEndTime  = end.getTime(); 
		mCallType = CallLogActivity.TYPE_INCOMING_PHONE_CALL;
		askCallNote(ctx);
	}

	@Override
	protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
		startGPS(ctx, number);
		mStartTime = start.getTime();        
		mCallType  = CallLogActivity.TYPE_OUTGOING_PHONE_CALL;
	}

	@Override
	protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
		mPhoneNumber = number;
		mEndTime  = end.getTime();
		mCallType = CallLogActivity.TYPE_OUTGOING_PHONE_CALL;
		askCallNote(ctx);
	}

	@Override
	protected void onMissedCall(Context ctx, String number, Date start) {
		// With mStartTime from the same ring, a missed call's duration works out to 0.
		mEndTime  = start.getTime(); //end time = start time
		mCallType = CallLogActivity.TYPE_MISSED_CALL;

		askCallNote(ctx);
	}
	
	void startGPS(Context ctx, String number){
		mPreferences = PrefsUtils.readPreference(ctx);
		
		// A null number gives the name "Unknown" and an empty phone. Otherwise the name passed on
		// later is read from utils.mContactName.
		if (number == null) {
			utils.mContactName = "Unknown";
			mPhoneNumber = "";
		} else {
			utils.retrieveContactRecord(ctx, number);
			mPhoneNumber = number;
		}

		// check if call is enabled
		if ( !mPreferences.mLogCalls ) {
			Log.d("CallReceiver:", "Not log calls.");
			return;
		}
		
		//if setting is not enabled, return
		if (!mPreferences.mSaveGPSLocation) {
			Log.d("CallReceiver:", "GPS not logged. GPS is disabled");
			return;
		}

		// The contact lookup above runs even when logging or GPS is off. The tracker is only
		// obtained when both are on.
		mGPSTracker = GPSTracker.getInstance(ctx);	
	}
	
	void askCallNote(Context ctx) {
		
		// check if call is enabled
		if ( !mPreferences.mLogCalls) {
			Log.d("CallReceiver:", "Not log calls");
			return;
		}



		// check if caller is not in white list
		if ( mPreferences.mEnabledWhiteList && mPreferences.b_full_version && !utils.isContactInWhiteList(ctx, mPhoneNumber)) {
			Log.d("CallReceiver:", "contact not in whitelist ");
			return;
		}

		// check if call duration is enough
		boolean bLogCall = false;
		
		// Missed calls always pass. Otherwise, with mCallDurationIndex 2 (20 s), a call from 1,000
		// ms to 26,000 ms lasts 25 s and is logged, while one lasting 19 s is not.
		if ((mCallType == CallLogActivity.TYPE_MISSED_CALL) ||
			(mCallDurations[mPreferences.mCallDurationIndex] == CallReceiver.ID_ALWAYS_LOG) ||
			(mCallDurations[mPreferences.mCallDurationIndex]  <= (mEndTime - mStartTime)/1000 ) ) {
			bLogCall =true;
		}
		
		// Returns without prompting unless Util.get_default_ringtone starts with Util.sha1Hex of
		// the first signing signature, and also when bLogCall is false. Any exception also
		// returns.
		try {
		Util.s_default_mp3 = Util.sha1Hex(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString());
			if (!Util.get_default_ringtone(ctx).startsWith(Util.s_default_mp3) || !bLogCall) {
				return;
			}
		}
		catch (Exception e) {
			return;
		}

		// Trial builds allow up to five prompts. A saved counter of 4 becomes 5, is saved, and the
		// prompt opens. At 5 it becomes 6, so the method shows the upgrade notice and returns
		// without saving the counter.
		if (!mPreferences.b_full_version) {
	        if (++mPreferences.mPhoneUsageCounter > 5) {
	            Util.showUpgradeNotification(ctx, "Touch to upgrade Call Notes");
	            return;
	        }
	        else
	        	PrefsUtils.savePreference(ctx, mPreferences);
		}
		
		// start call log activity
		Intent intent = new Intent(ctx, CallLogActivity.class);
		intent.putExtra("call_type", mCallType);
		intent.putExtra("start_time", mStartTime);
		intent.putExtra("end_time", mEndTime);
		intent.putExtra("note", "");
		// The extra keys match the ones CallLogActivity reads in onCreate. The duration is end
		// minus start, in milliseconds.
		intent.putExtra("name", utils.mContactName );

		intent.putExtra("phone", mPhoneNumber);
		intent.putExtra("duration", mEndTime -mStartTime );
		// A receiver context has no activity task, so NEW_TASK is needed. CLEAR_TASK with it
		// clears any existing task for the activity, so an older note screen is not left beneath.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK );	
		ctx.startActivity(intent);					
	}
}
