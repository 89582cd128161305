/*
 * Stores ContactRecords in a SQLite file named after the table, with an integer primary key, a
 * name column and a phone column. Records are listed in id order. Update and delete find their row
 * by the record's id, so they need records that were read back through getAllContacts.
 */
package com.renrero.callnotes.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps ContactRecords in one table of its own database, named after the table.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE = "phone";

    private final String mTableName;

    public DatabaseHandler(Context context, String tableName) {
        // The file is tableName plus ".db", for example "whitelist.db" for the white list that
        // utils opens.
        super(context, tableName + ".db", null, DATABASE_VERSION);
        mTableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet; with version 1 and an empty onUpgrade, the
        // schema is never changed later.
        db.execSQL("CREATE TABLE " + mTableName + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_NAME + " TEXT, " + KEY_PHONE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int getContactsCount() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), mTableName);
    }

    public ArrayList<ContactRecord> getAllContacts() {
        ArrayList<ContactRecord> contacts = new ArrayList<ContactRecord>();
        // Rows come back ordered by id, and the column indexes 0, 1 and 2 below follow this
        // projection.
        Cursor cursor = getReadableDatabase().query(mTableName, new String[] {KEY_ID, KEY_NAME, KEY_PHONE},
                null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            ContactRecord record = new ContactRecord(cursor.getString(1), cursor.getString(2));
            record.setID(cursor.getInt(0));
            contacts.add(record);
        }
        cursor.close();
        return contacts;
    }

    public void addContact(ContactRecord record) {
        // The id assigned by the insert is not stored back into the record, which keeps id 0.
        getWritableDatabase().insert(mTableName, null, values(record));
    }

    public void updateContact(ContactRecord record) {
        // Matches a row by id; an id that no row has changes nothing.
        getWritableDatabase().update(mTableName, values(record), KEY_ID + " = ?",
                new String[] {String.valueOf(record.getID())});
    }

    public void deleteContact(ContactRecord record) {
        getWritableDatabase().delete(mTableName, KEY_ID + " = ?", new String[] {String.valueOf(record.getID())});
    }

    /**
     * Removes every row of the named table; the table itself stays.
     */
    public void deleteTable(String tableName) {
        // Takes any table name, not only mTableName.
        getWritableDatabase().delete(tableName, null, null);
    }

    private static ContentValues values(ContactRecord record) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, record.getName());
        values.put(KEY_PHONE, record.getPhoneNumber());
        return values;
    }
}
