/*
 * Feeds a screen's elements to a list, with one plain text row for each element.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quamelia.R;
import com.quamelia.entity.ScreenElement;

import java.util.List;

/** Lists a screen's elements by title. */
public class ScreenAdapter extends ArrayAdapter<ScreenElement> {

    public ScreenAdapter(Context context, List<ScreenElement> elements) {
        // This built-in row is a single TextView, which is what lets getView cast the row.
        super(context, android.R.layout.simple_list_item_1, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The base adapter fills the row from toString(); the title replaces that text on every
        // bind, reused rows included.
        view.setText(getItem(position).getTitle());
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.list_view_text_color));
        return view;
    }
}
