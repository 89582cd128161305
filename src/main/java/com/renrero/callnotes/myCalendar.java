/*
 * Pairs a calendar's display name with its ID string, both fixed in the constructor.
 */
package com.renrero.callnotes;

class myCalendar {
     String mName;
     String mID;

    public myCalendar(String title, String id) {
        mName = title;
        mID = id;
    }

    String getName() {
        return mName;
    }

    String getID() {
        return mID;
    }
}
