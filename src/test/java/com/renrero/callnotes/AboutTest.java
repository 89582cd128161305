/*
 * Opens the About screen through the main screen's menu, then checks its two links, its three
 * store buttons and its three ways of closing. Launches are checked, so a button starts an
 * activity only when something is registered to resolve its intent; otherwise the screen shows a
 * toast.
 */
package com.renrero.callnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Returns the URL of the first link span in the view's text; the text must be Spanned and hold
     * at least one URLSpan.
     */
    private static String link(AboutActivity screen, int id) {
        CharSequence text = ((TextView) screen.findViewById(id)).getText();
        return ((Spanned) text).getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }

    @Test
    public void aboutScreenLinksButtonsAndClosing() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_about);
        // Built from the intent that the menu click started, so the screen gets exactly what
        // MainActivity sends.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("About", screen.getTitle().toString());
        assertEquals("https://vendor.example", link(screen, R.id.textViewWebsite));
        assertEquals("mailto:support@vendor.example", link(screen, R.id.email_text));

        // From here on, startActivity throws for any intent that nothing resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent review = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renrero.callnotes"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Store";
        // Registers a fake store activity for this exact intent, so only the review button finds a
        // handler.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(review, store);

        screen.findViewById(R.id.button_review).performClick();
        assertEquals(review.getData(), shadowOf(screen).getNextStartedActivity().getData());
        screen.findViewById(R.id.button_google_play).performClick();
        // No handler is registered for the other two buttons' intents, so each one shows its
        // not-installed toast.
        assertEquals("Google Play not installed", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.button_bbm).performClick();
        assertEquals("BBM not installed", ShadowToast.getTextOfLatestToast());
        // Failed launches leave the screen open.
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.button_ok).performClick();
        assertTrue(screen.isFinishing());
        // Back and the home item are each tried on a fresh screen, since the first screen is
        // already finishing.
        AboutActivity back = Robolectric.setupActivity(AboutActivity.class);
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        AboutActivity up = Robolectric.setupActivity(AboutActivity.class);
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }
}
