/*
 * Tests the white list at three levels: the screen opened from the main menu with its add, edit,
 * delete and delete-all dialogs; how the list filters incoming calls in the full version; and the
 * DatabaseHandler table together with utils.isContactInWhiteList matching. The static helpers wrap
 * Robolectric calls, and every dialog action is followed by idling the main looper so list updates
 * have run before the list is read. The screen test uses one database for two opened screens, so
 * the second screen shows what the first one saved.
 */
package com.renrero.callnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrero.callnotes.WhiteList.WhiteListActivity;
import com.renrero.callnotes.sql.ContactRecord;
import com.renrero.callnotes.sql.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    /**
     * Runs pending main-looper work; without it, list changes made after a dialog click might not
     * yet show in list.getCount().
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the most recently shown dialog and casts it to the support-library AlertDialog; any
     * other dialog type would fail the cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    /**
     * Idles after the click because the button's handler can leave list updates pending on the
     * looper.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Builds the row view straight from the adapter, so no layout pass is needed; the assertions
     * show the medication id holds the name and dosage the number.
     */
    private static String row(ListView list, int position, int field) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(field)).getText().toString();
    }

    /**
     * The delete-all item is looked up in the toolbar menu; the test expects it hidden whenever
     * the list is empty.
     */
    private static boolean deleteAllShown(WhiteListActivity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_delete).isVisible();
    }

    /**
     * Takes the real route: set up MainActivity, click the whitelist menu item, then build
     * WhiteListActivity from the intent that click started, so any extras carry over.
     */
    private static WhiteListActivity openFromMainMenu() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_whitelist);
        Intent started = shadowOf(main).getNextStartedActivity();
        WhiteListActivity screen = Robolectric.buildActivity(WhiteListActivity.class, started).setup().get();
        idle();
        return screen;
    }

    @Test
    public void whiteListIsAddedEditedAndDeleted() {
        WhiteListActivity screen = openFromMainMenu();
        ListView list = screen.findViewById(R.id.lv_contact);
        assertFalse(deleteAllShown(screen));

        for (String[] contact : new String[][] {{"Ann", "555-1234"}, {"Bob", "555 9876"}}) {
            screen.findViewById(R.id.fab).performClick();
            AlertDialog add = dialog();
            assertEquals("New WhiteList", ((TextView) add.findViewById(R.id.alertTitle)).getText().toString());
            type(add, R.id.et_name, contact[0]);
            // A name alone leaves the positive button disabled; it enables only once a phone
            // number is typed too.
            assertFalse(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            type(add, R.id.et_phone, contact[1]);
            assertTrue(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            press(add, DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(2, list.getCount());
        assertEquals("Ann", row(list, 0, R.id.medication));
        // The typed 555-1234 is shown as 5551234, so separators are dropped before the number is
        // shown.
        assertEquals("5551234", row(list, 0, R.id.dosage));
        assertTrue(deleteAllShown(screen));

        // Position 1 opens the edit dialog for Bob, filled in with his saved name.
        list.performItemClick(null, 1, 1);
        AlertDialog edit = dialog();
        assertEquals("Bob", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        // The clear button empties the name and disables the positive button again, so an edit
        // also needs both fields.
        edit.findViewById(R.id.but_clearName).performClick();
        assertEquals("", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        assertFalse(edit.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        type(edit, R.id.et_name, "Robert");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getCount());
        assertEquals("Robert", row(list, 1, R.id.medication));

        // Clicking Ann opens her dialog; its neutral button leads to a confirmation whose positive
        // button removes her.
        list.performItemClick(null, 0, 0);
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());

        // A freshly opened screen reads rows back from storage, showing the edit and the deletion
        // were saved and not only displayed.
        ListView reopened = openFromMainMenu().findViewById(R.id.lv_contact);
        assertEquals("Robert", row(reopened, 0, R.id.medication));
        assertEquals("5559876", row(reopened, 0, R.id.dosage));

        // Delete-all runs on the first screen, whose list then empties and hides the menu item
        // again.
        shadowOf(screen).clickMenuItem(R.id.menu_action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getCount());
        assertFalse(deleteAllShown(screen));
    }

    @Test
    public void fullVersionLogsOnlyListedNumbersWhileTheListIsOn() throws Exception {
        Context phone = Host.install();
        // The contact is written straight into the "whitelist" table on the installed phone
        // context, where call handling looks it up.
        new DatabaseHandler(phone, "whitelist").addContact(new ContactRecord("Ann", "5551234"));
        Host.settings(p -> {
            p.b_full_version = true;
            p.mEnabledWhiteList = true;
        });

        // A dashed number matches the stored digits and starts an activity, while an unlisted
        // number starts none; once the list is switched off, every number starts one again.
        CallTest.incomingCall(phone, "555-1234");
        assertNotNull(shadowOf(Host.app).getNextStartedActivity());
        CallTest.incomingCall(phone, "5550000");
        assertNull(shadowOf(Host.app).getNextStartedActivity());

        Host.settings(p -> p.mEnabledWhiteList = false);
        CallTest.incomingCall(phone, "5550000");
        assertNotNull(shadowOf(Host.app).getNextStartedActivity());
    }

    @Test
    public void databaseRowsAreChangedByIdAndMatchedByDigits() {
        Context context = RuntimeEnvironment.getApplication();
        // Exercises the table on its own, without the screen.
        DatabaseHandler database = new DatabaseHandler(context, "whitelist");
        assertFalse(utils.isContactInWhiteList(context, "5551234"));

        database.addContact(new ContactRecord("Ann", "5551234"));
        database.addContact(new ContactRecord("Bob", "5559876"));
        ContactRecord ann = database.getAllContacts().get(0);
        ContactRecord moved = new ContactRecord("Ann", "5550000");
        moved.setID(ann.getID());
        // updateContact finds the row by the ID copied from Ann, not by name, so her number
        // changes in place.
        database.updateContact(moved);
        // "(555) 0000" matches 5550000 because only the digits are compared, and Ann's old number
        // no longer matches.
        assertTrue(utils.isContactInWhiteList(context, "(555) 0000"));
        assertFalse(utils.isContactInWhiteList(context, "5551234"));
        assertTrue(utils.isContactInWhiteList(context, "5559876"));

        // deleteContact also goes by that ID and leaves only Bob; deleteTable then empties the
        // table.
        database.deleteContact(moved);
        assertEquals(1, database.getContactsCount());
        assertEquals("Bob", database.getAllContacts().get(0).getName());
        database.deleteTable("whitelist");
        assertEquals(0, database.getContactsCount());
    }
}
