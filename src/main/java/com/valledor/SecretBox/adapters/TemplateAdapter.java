/*
 * Shows each Template's text in the platform's one-line list row, in the order of the list it is
 * given. The list is held as passed in, not copied. Item ids are positions, so a clicked row maps
 * back to its template by index into that same list.
 */
package com.valledor.SecretBox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valledor.SecretBox.objects.Template;

import java.util.ArrayList;

/**
 * The auto-reply templates, one text row each, in list order (the screens index their list by
 * row position).
 */
public class TemplateAdapter extends BaseAdapter {
    private ArrayList<Template> mTemplates;
    private LayoutInflater mInflater;

    public TemplateAdapter(Context context, ArrayList<Template> templates) {
        mTemplates = templates;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTemplates.size();
    }

    @Override
    public Object getItem(int position) {
        return mTemplates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused unchanged apart from its text. android.R.id.text1 is the
            // TextView inside simple_list_item_1.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mTemplates.get(position).getText());
        return convertView;
    }
}
