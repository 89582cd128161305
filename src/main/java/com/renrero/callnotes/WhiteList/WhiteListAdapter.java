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

/**
 * Shows each contact's name in bold above the phone number, using the medication and dosage views.
 */
public class WhiteListAdapter extends ArrayAdapter<ContactRecord> {
    private final Context context;
    ArrayList<ContactRecord> mContacts = new ArrayList<ContactRecord>();

    public WhiteListAdapter(Context context, ArrayList<ContactRecord> apps) {
        super(context, R.layout.layout_whitelist_item, apps);
        this.context = context;
        // This is the same list handed to super. The adapter's clear and addAll change it, and
        // getView reads from it.
        this.mContacts = apps;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call.
        View rowView = inflater.inflate(R.layout.layout_whitelist_item, parent, false);
        ImageView imageView = rowView.findViewById(R.id.img);
        TextView textView = rowView.findViewById(R.id.medication);
        TextView textCalRow = rowView.findViewById(R.id.dosage);

        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textCalRow.setTypeface(Typeface.DEFAULT);

        textView.setText(mContacts.get(position).getName());
        textCalRow.setText(mContacts.get(position).getPhoneNumber());



        return rowView;
    }

}
