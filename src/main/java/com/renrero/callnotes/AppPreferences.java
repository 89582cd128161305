package com.renrero.callnotes;

//
// Class to store user preferences
//
public class AppPreferences {
	// log method
	boolean mLogCalls;
	boolean mLogMissedCalls;

	// log incoming SMS
	boolean mLogIncomingSMS;
	boolean mLogOutgoingSMS;
	
	//	call duration: log all calls, or calls longer than 0,	10 , 20, 30, 60 secs
	int 	mCallDurationIndex;
	boolean mSaveGPSLocation;
	
	boolean mLogUnknownCalls; //true if log calls even if no contact is not in caller.

	/**
	 * Compared against CallLogActivity.PROMPT_CALL_NOTE_ALWAYS and PROMPT_CALL_NOTE_NO.
	 */
	int mCallNoteIndex;
	
	String  mCalendarName;
	String	mCalendarID;
	
	int 	mCalendarIndex;
	/**
	 * Spinner position, also the index into CallLogActivity.mReminders.
	 */
	int 	mReminderIndex;
	boolean mEnabledWhiteList;
	boolean mDisable;
	
	int 	mPhoneUsageCounter;
	int 	mSMSUsageCounter;

	boolean b_full_version;
}
