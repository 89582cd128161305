/*
 * Shows the app's About screen and its link actions. onCreate makes the website and email texts
 * tappable, and back, Up and the OK handler all close the screen. The three link handlers each
 * build an ACTION_VIEW intent for a URI. They open the store search, this app's own store page, or
 * a custom-scheme messaging link. Each shows a toast instead of failing when no installed app can
 * handle the URI.
 */
package com.renrero.callnotes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity  extends AppCompatActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		setTitle(R.string.action_about);
		
        TextView textView = findViewById(R.id.textViewWebsite);
        // Without LinkMovementMethod, links in the text render but do not open when tapped.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView email_text = findViewById(R.id.email_text);
        // Html.fromHtml turns the anchor into a clickable span, and the next line makes the tap
        // open a mail handler for the mailto address.
        email_text.setText(Html.fromHtml("<a href=\"mailto:support@vendor.example\">Email feedback to support</a>"));
        email_text.setMovementMethod(LinkMovementMethod.getInstance());

		setupActionBar();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true after finish() keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// android.R.id.home is the Up button enabled in setupActionBar, so Up behaves like back.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	

	private void setupActionBar() {

		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}	
	
	public void onOKClicked(View v) {
		finish();
	}	

	public void onGooglePlayClicked(View v) {
		//Open Google Play
        Uri uri = Uri.parse("market://search?q=Sample Developer Inc.");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException when no app handles the market: scheme,
        // so the catch shows a toast instead of crashing.
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(getApplicationContext(), "Google Play not installed", Toast.LENGTH_LONG).show();
        }
	}

	public void onAddReviewClicked(View v) {
		//Open Google Play
        Uri uri = Uri.parse("market://details?id=com.renrero.callnotes");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(getApplicationContext(), "Google Play not installed", Toast.LENGTH_LONG).show();
        }		
	}

    public void joinBBMClicked(View v)
    {
    	// Same pattern as the store handlers, but with a custom URI scheme and its own toast.
    	Uri uri = Uri.parse("bbmi://C0000000A");
    	Intent launchBBM = new Intent(Intent.ACTION_VIEW, uri);
    	try {
    		startActivity(launchBBM);
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(getApplicationContext(), "BBM not installed", Toast.LENGTH_LONG).show();
    	}
    }
}
