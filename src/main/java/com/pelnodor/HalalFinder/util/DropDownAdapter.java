package com.pelnodor.HalalFinder.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelnodor.HalalFinder.R;

import java.util.ArrayList;

/**
 * - Shows a list of names, one spinner_item row each, in a drop-down list.
 */
public class DropDownAdapter extends ArrayAdapter<String> {

    public DropDownAdapter(Context context, ArrayList<String> items) {
        super(context, R.layout.spinner_item, items);
    }
}
