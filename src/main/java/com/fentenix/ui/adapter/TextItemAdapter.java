/*
 * Shows a list of text items, each in a row inflated from a layout and an id that are looked up by
 * name through ResUtil. A new row stores its TextView as its tag, so a reused row skips the
 * findViewById lookup.
 */
package com.fentenix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentenix.ui.util.ResUtil;

import java.util.List;

public class TextItemAdapter extends ArrayAdapter {
    private static final String TAG = TextItemAdapter.class.getSimpleName();
    private Context context;
    /**
     * Overwritten on every getView call, so it only points to the row currently being bound.
     */
    private TextView textView;

    public TextItemAdapter(Context context, List list) {
        super(context, 0, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResUtil.layout(context, "ipay_ui_text_item"), parent, false);
            textView = (TextView) convertView.findViewById(ResUtil.id(context, "textView_item"));
            // Storing the TextView as the tag lets a recycled row find it again without another
            // lookup.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        // Each list item is cast to CharSequence, so the list must hold strings or other
        // CharSequence values, or a ClassCastException follows.
        textView.setText((CharSequence) getItem(position));
               
        return convertView;
    }
}
