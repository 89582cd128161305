/*
 * Base activity that shows the Up button in the support action bar after onCreate. It skips this
 * when getSupportActionBar returns null.
 */
package com.renrero.callnotes;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class BaseActionBarActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();
	}

	void setupActionBar() {

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
