/*
 * Each whitelist contact is drawn as a row with its name in bold above its phone number. getView
 * reads from the list given to the constructor, which is the same list the base ArrayAdapter
 * manages. Clearing or adding through the adapter therefore changes what the rows show.
 */
package com.renrero.callnotes.WhiteList;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrero.callnotes.R;
import com.renrero.callnotes.sql.ContactRecord;

import java.util.ArrayList;

public class WhiteListAdapter extends ArrayAdapter<ContactRecord> {
    private final Context context;
    ArrayList<ContactRecord> mContacts = new ArrayList<ContactRecord>();

    public WhiteListAdapter(Context context, ArrayList<ContactRecord> contacts) {
        super(context, R.layout.layout_whitelist_item, contacts);
        this.context = context;
        this.mContacts = contacts;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused.
        View rowView = inflater.inflate(R.layout.layout_whitelist_item, parent, false);
        ImageView imageView = rowView.findViewById(R.id.img);
        // The name and phone go into the row views with ids medication and dosage.
        TextView textName = rowView.findViewById(R.id.medication);
        TextView textPhone = rowView.findViewById(R.id.dosage);

        textName.setTypeface(Typeface.DEFAULT_BOLD);
        textPhone.setTypeface(Typeface.DEFAULT);

        textName.setText(mContacts.get(position).getName());
        textPhone.setText(mContacts.get(position).getPhoneNumber());



        return rowView;
    }

}
