/*
 * Looks up a phone number in the device contacts on a background thread. It hands the first
 * match's name and ID to a listener on the main thread. The constructor starts the search at once,
 * so the listener must be ready when the object is built. If nothing matches or the query throws,
 * the listener is still called, with empty strings.
 */
package com.renrero.callnotes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

//===================================================================================
//
//====================================================================================
public class ContactSearch {
	private Context mContext;
	private String mPhoneNumber 	= "";
	private String mContactId 		= "";
	private String mContactName 	= "";
	
	private ContactSearchListener mContactSearchListener = null;

	public ContactSearch(Context context, String phoneNumber, ContactSearchListener listener) {
		mContext 	= context;
		mPhoneNumber = phoneNumber;
		
		mContactSearchListener = listener;

		mContactName = "";

		// The string argument is never read. The task works from the object's fields.
		new getContactNameAsyncTask().execute( new String []{""} );
	}


	//===================================================================================
	//  async task to get contact name
	//===================================================================================
	private class getContactNameAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			try {
	        // The encoded number is appended to the PhoneLookup filter URI, and the contacts
	        // provider matches it against stored numbers.
	        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mPhoneNumber));
	        String[] projection = new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
	        String selection = null;
	        String[] selectionArgs = null;
	        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	       
	        
	    	ContentResolver contactHelper = mContext.getContentResolver();
			
			if ( contactHelper != null ) {
	        Cursor resultCur = contactHelper.query(uri, projection, selection, selectionArgs, sortOrder);

	        if (resultCur != null) {
	            // Only the first row, in localized display-name order, is used. When two contacts
	            // share a number, the alphabetically first one wins.
	            if (resultCur.moveToNext()) {
	            	mContactId = resultCur.getString(resultCur.getColumnIndex(ContactsContract.Contacts._ID));
	            	mContactName = resultCur.getString(resultCur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)); 
	            	
	            	Log.e("Info","Contact Id : " + mContactId); 
	                Log.e("Info","Contact Display Name : " + mContactName);
	            }
	            resultCur.close();
	        }
			}
			}
			catch(Exception e) {
				Log.e("Error","Error in loadContactRecord : " + e.toString());
			}
			// onPostExecute ignores this value. Results travel through mContactName and
			// mContactId.
			return "err";
		}

		@Override
		protected void onPostExecute(String result) {
			// AsyncTask runs this on the main thread after doInBackground, so the listener can
			// touch views.
			mContactSearchListener.onContactSearchCompleted(mContactName, mContactId);
		}
	}

	interface ContactSearchListener {
		void onContactSearchCompleted(String Name, String ContactId);
	}
}
