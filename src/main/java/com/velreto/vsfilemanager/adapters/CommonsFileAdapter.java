/*
 * Shows a list of strings in rows, each an item_commons_file_list layout whose TextView gets the
 * item's text. Every constructor passes straight to ArrayAdapter, so only the row rendering
 * differs from the default adapter.
 */
package com.velreto.vsfilemanager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velreto.vsfilemanager.R;

import java.util.List;

public class CommonsFileAdapter extends ArrayAdapter<String> {
    public CommonsFileAdapter(Context context, int resource) {
        super(context, resource);
    }

    public CommonsFileAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public CommonsFileAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    public CommonsFileAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public CommonsFileAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    public CommonsFileAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is given. The null
        // root means the parent's layout params are not applied at inflate time.
        if (convertView == null) convertView = View.inflate(getContext(), R.layout.item_commons_file_list,null);
        ((TextView)convertView.findViewById(R.id.TextView)).setText(getItem(position));
        return convertView;
    }

}
