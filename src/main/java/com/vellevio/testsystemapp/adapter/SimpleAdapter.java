/*
 * Adapts a list of strings for a list view: for each row, convert writes the item's text into the
 * row view with id android.R.id.text1, using the layout id given to the constructor.
 */
package com.vellevio.testsystemapp.adapter;

import android.content.Context;

import com.vellevio.testsystemapp.util.CommonAdapter;
import com.vellevio.testsystemapp.util.ViewHolder;

import java.util.List;

public class SimpleAdapter extends CommonAdapter<String> {

    public SimpleAdapter(Context context, List<String> items, int layoutId) {
        super(context, items, layoutId);
    }
    @Override
    public void convert(ViewHolder holder, String item) {
        holder.setText(android.R.id.text1, item);
    }
}
