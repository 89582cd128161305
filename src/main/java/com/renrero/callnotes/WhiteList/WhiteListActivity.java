/*
 * Screen for editing the whitelist contacts stored in the "whitelist" SQL table. The list view
 * shows WhiteListAdapter rows over mContactList. Tapping a row opens EditContactDialog filled with
 * that contact and remembers its position; the floating button opens an empty dialog with position
 * -1. The dialog's OK callback inserts or updates depending on that position. Every change ends in
 * refreshListView, which reloads all rows from the database and shows or hides the delete-all menu
 * item based on the row count.
 */
package com.renrero.callnotes.WhiteList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrero.callnotes.AlertUtils;
import com.renrero.callnotes.BaseActionBarActivity;
import com.renrero.callnotes.EditContactDialog;
import com.renrero.callnotes.R;
import com.renrero.callnotes.sql.ContactRecord;
import com.renrero.callnotes.sql.DatabaseHandler;
import com.renrero.callnotes.utils;

import java.util.ArrayList;

public class WhiteListActivity extends BaseActionBarActivity implements EditContactDialog.TextEditAlertListener {

    ArrayList<ContactRecord> mContactList;
    DatabaseHandler mSQLDB = null;
    private ArrayAdapter mArrayAdapter;
    private ListView mListView;
    /**
     * -1 while adding a new contact; otherwise the index in mContactList of the tapped row, read
     * by the OK and delete callbacks.
     */
    private int mSelectedContactPosition = -1;
    /**
     * Null until onCreateOptionsMenu runs, so disableDeleteIcon does nothing if refreshListView is
     * called before the menu exists.
     */
    private Menu mOptionsMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSQLDB = new DatabaseHandler(this, "whitelist");
        if (mSQLDB != null)  {
            mSQLDB.getWritableDatabase();
        }
        else {

            AlertUtils.showAlertError(WhiteListActivity.this, "Can't create SQL database.");
            finish();
        }

        setTitle("White List");

        mContactList = new ArrayList<ContactRecord>();

        mListView = findViewById(R.id.lv_contact);

        mArrayAdapter = new WhiteListAdapter(this, mContactList);

        mListView.setAdapter(mArrayAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                mSelectedContactPosition = i;
                // The dialog is prefilled with the tapped contact; the final flag is true here and
                // false from the add button.
                new EditContactDialog(WhiteListActivity.this, mContactList.get(i).getName(), mContactList.get(i).getPhoneNumber(), WhiteListActivity.this, 0, true);
            };
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mSelectedContactPosition = -1;
                new EditContactDialog(WhiteListActivity.this, "", "", WhiteListActivity.this, 0, false);
            }
        });

        refreshListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whitelist, menu);
        mOptionsMenu = menu;
        // Sets the delete item's visibility now that the menu exists, since the refresh in
        // onCreate may have run while mOptionsMenu was still null.
        disableDeleteIcon();

        return true;
    }

    void disableDeleteIcon() {
        if(mOptionsMenu!=null)
        {
            MenuItem delete_menu = mOptionsMenu.findItem(R.id.menu_action_delete);
            if(delete_menu!=null)
            {
                // Hidden while the table has no contacts, shown otherwise.
                if(mSQLDB.getContactsCount() == 0)
                    delete_menu.setVisible(false);
                else
                    delete_menu.setVisible(true);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_action_delete) {

            new AlertDialog.Builder(this)
                    .setTitle("Call Notes")
                    .setMessage("This will remove all the contacts in the Whitelist database.\n\nDelete the database?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            // Empties the whole table, then reloads the list, which also
                            // re-evaluates the delete item.
                            mSQLDB.deleteTable("whitelist");
                            refreshListView();
                        }

                    })
                    .setNegativeButton(R.string.STR_CANCEL, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void refreshListView() {

        // The adapter and its mContacts both hold the list object first assigned to mContactList.
        // Clearing it, clearing the adapter and adding the fresh rows refills that original
        // object. The adapter therefore renders the same rows as the newly loaded mContactList.
        mContactList.clear();
        mContactList = mSQLDB.getAllContacts();

        mArrayAdapter.clear();
        mArrayAdapter.addAll(mContactList);
        mListView.invalidateViews();
        mArrayAdapter.notifyDataSetChanged();

        disableDeleteIcon();
    }

    @Override
    public void onTextEditAlertCancel() {

    }

    @Override
    public void onTextEditAlertOK(String name, String phone, int resultCode) {

        // The phone text goes through utils.stripNonDigits before both insert and update.
        String phoneDigits = utils.stripNonDigits(phone);

        if(mSelectedContactPosition == -1)
        {
            mSQLDB.addContact(new ContactRecord(name, phoneDigits));

        }
        else {

            ContactRecord rec = new ContactRecord(name, phoneDigits);
            // Reuses the database ID of the tapped record so the update targets the existing row
            // instead of adding one.
            rec.setID(mContactList.get(mSelectedContactPosition).getID());

            mSQLDB.updateContact(rec);
        }
        refreshListView();
    }

    @Override
    public void onTextEditAlertDelete(String name, int resultCode) {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("Call Notes")
                .setMessage("Delete contact " + name +"?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete


                        mSQLDB.deleteContact(mContactList.get(mSelectedContactPosition));
                        refreshListView();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
