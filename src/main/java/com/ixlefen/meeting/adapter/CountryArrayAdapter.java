/*
 * Lets any row layout work with ArrayAdapter's standard binding, as long as it contains a TextView
 * with id tvName for each country name.
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixlefen.meeting.R;

import java.util.List;

/**
 * Country names in a row layout whose text view is tvName.
 */
public class CountryArrayAdapter extends ArrayAdapter<String> {

    public CountryArrayAdapter(Context context, int resource, List<String> countryNames) {
        super(context, resource, R.id.tvName, countryNames);
    }
}
