/*
 * Checks under Robolectric that the main screen shows the log-calls checkbox checked by default,
 * that one click stores the cleared value in the preferences PrefsUtils reads, and that the screen
 * has started SentSMSService.
 */
package com.renrero.callnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void settingIsShownAndSaved() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CheckBox logCalls = activity.findViewById(R.id.cb_log_calls);
        assertTrue(logCalls.isChecked());

        // The click flips the box from on to off, and the next assertion reads the stored
        // preference rather than the widget.
        logCalls.performClick();

        assertFalse(PrefsUtils.readPreference(RuntimeEnvironment.getApplication()).mLogCalls);
        assertEquals(SentSMSService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
