/*
 * Carries a name and a phone number, plus the row id that DatabaseHandler sets when it reads the
 * row back.
 */
package com.renrero.callnotes.sql;

/**
 * One white list row: a name and a phone number, with its database id once stored.
 */
public class ContactRecord {
    /**
     * Stays 0 until setID is called; the constructor never sets it.
     */
    private int mID;
    private String mName;
    private String mPhoneNumber;

    public ContactRecord(String name, String phoneNumber) {
        mName = name;
        mPhoneNumber = phoneNumber;
    }

    public int getID() {
        return mID;
    }

    public void setID(int id) {
        mID = id;
    }

    public String getName() {
        return mName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
