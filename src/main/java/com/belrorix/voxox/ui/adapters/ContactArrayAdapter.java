/*
 * Binds a list of ListItem objects to rows inflated from a layout chosen by the caller, and shows
 * each item's label in the row's item_text view. Rows are recycled through a holder kept in the
 * view tag, so findViewById runs only when a row is first inflated.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.voicepass.R;

import java.util.ArrayList;

public class ContactArrayAdapter extends ArrayAdapter<ListItem> {

    int layoutResId;
    Context context;
    ArrayList<ListItem> items = new ArrayList<ListItem>();

    public ContactArrayAdapter(Context context, int layoutResId,
            ArrayList<ListItem> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;

    }

    static class ItemViewHolder {
        TextView label;
        ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        ItemViewHolder holder;

        // A null convertView means there is no row to recycle. Inflating needs an Activity, so the
        // context given to the constructor must be one, or the cast throws ClassCastException.
        if (itemView == null) {
            LayoutInflater vi = ((Activity) context).getLayoutInflater();
            itemView = vi.inflate(layoutResId, parent, false);
            holder = new ItemViewHolder();

            holder.label = (TextView) itemView.findViewById(R.id.item_text);
            holder.icon = (ImageView) itemView.findViewById(R.id.item_image);
            itemView.setTag(holder);

        } else {
            holder = (ItemViewHolder) itemView.getTag();
        }

        // Reads from the list passed to the constructor, which is also the list the superclass
        // holds, so position must be below its size.
        ListItem item = items.get(position);

        holder.label.setText(item.getLabel());

        return (itemView);
    }
}
