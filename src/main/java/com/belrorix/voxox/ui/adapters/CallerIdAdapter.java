/*
 * Builds the rows of a caller ID picker. Each NameValuePair2 entry gives a phone number (its name)
 * and a label (its value). The row whose number matches the selected caller ID shows a checkmark
 * image. getView inflates a fresh row on every call and never reuses convertView.
 */
package com.belrorix.voxox.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.datatypes.NameValuePair2;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

import java.util.List;

public class CallerIdAdapter extends ArrayAdapter<NameValuePair2> {
    /**
     * This is the same list handed to the ArrayAdapter superclass; getView reads entries from it
     * directly by position.
     */
    private final List<NameValuePair2> entries;
    private final Context context;
    /**
     * It is compared with the last-15-digit form of each entry's number, so it only matches if it
     * was stored in that same trimmed form.
     */
    private final String selectedNumber;

    public CallerIdAdapter(Context context, List<NameValuePair2> objects, String selectedCallerId) {
        super(context, R.layout.caller_id_list_item, objects);
        this.context = context;
        this.entries = objects;
        this.selectedNumber = selectedCallerId;
    }

    /**
     * The lint suppression is here because the row below is always inflated anew and no view
     * holder is kept.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to false, the list adds the row to its parent itself; inflate only
        // uses the parent for layout parameters.
        View rowView = inflater.inflate(R.layout.caller_id_list_item, parent, false);

        TextView phoneNumberLabel = (TextView) rowView.findViewById(R.id.caller_id_number);
        TextView infoLabel = (TextView) rowView.findViewById(R.id.caller_id_label);

        ImageView checkedImageView = (ImageView) rowView.findViewById(R.id.caller_id_checked);
        NameValuePair2 val = entries.get(position);
        String phoneNumber = PhoneNumbers.getLast15Digits(val.getName());
        // The check is hidden first, so that only the row whose number matches turns it back on.
        checkedImageView.setVisibility(View.GONE);

        if(phoneNumber.equals(selectedNumber)) //highlights the selected number
        {
            checkedImageView.setVisibility(View.VISIBLE);
        }

        // The shown text is built from the trimmed digits passed through formatPhone, not from the
        // raw entry name.
        phoneNumberLabel.setText(PhoneNumbers.formatPhone(phoneNumber));
        infoLabel.setText(entries.get(position).getValue());

        return rowView;
    }

}
