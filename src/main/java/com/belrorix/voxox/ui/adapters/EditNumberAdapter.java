/*
 * Shows a list of numbers, each as a row with the number, a label and a checkbox. Check state is
 * kept in a parallel vector indexed by position. Each checkbox reports changes through
 * RowCheckListener, which writes into that vector and notifies the SelectionListener. The vector
 * is sized once from the list in the constructor, so the list must not grow afterwards.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.voicepass.R;

import java.util.List;
import java.util.Vector;

/**
 * Adapter for showing a list of numbers to edit.
 */
public class EditNumberAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> numbers;
    protected Vector<Boolean> checked;
    SelectionListener listener;

    public EditNumberAdapter(Activity activity, List<String> numberList) {
        this.activity = activity;
        numbers = numberList;

        checked = new Vector<Boolean>();
        resetChecked();
    }

    /**
     * Rebuilds the vector with one false per number, so every row starts unchecked.
     */
    private void resetChecked() {
        checked.clear();
        for (int i = 0; i < numbers.size(); i++) {
            checked.add(false);
        }
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EditNumberHolder holder;

        if (convertView == null) {
            holder = new EditNumberHolder();

            convertView = activity.getLayoutInflater().inflate(R.layout.reach_me_edit_number_item,
                    null);

            holder.numberText = (TextView) convertView.findViewById(R.id.edit_phone_number_tv);
            holder.labelText = (TextView) convertView.findViewById(R.id.edit_phone_label_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.edit_number_cb);

            convertView.setTag(holder);
            holder.checkBox.setTag(Integer.valueOf(position));
        } else {
            holder = (EditNumberHolder) convertView.getTag();
        }

        // Entries are split on "-": for "+1 555 1234-Mobile" the number is "+1 555 1234" and the
        // label is "Mobile". For an entry with no hyphen, index 1 throws and the label is cleared.
        holder.numberText.setText(numbers.get(position).split("-")[0]);
        try {
            holder.labelText.setText(numbers.get(position).split("-")[1]);
        } catch (ArrayIndexOutOfBoundsException ex) {
            holder.labelText.setText(null);
        }

        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setChecked(checked.get(position));
        // The listener is replaced on each bind, so a recycled row records toggles against its
        // current position.
        holder.checkBox.setOnCheckedChangeListener(new RowCheckListener(this, position));

        return convertView;
    }

    /**
     * Returns the live vector itself, so callers see later toggles and their own changes reach the
     * adapter.
     */
    public Vector<Boolean> getChecked() {
        return checked;
    }

    /**
     * Holder class for performance optimization
     */
    public class EditNumberHolder {

        public TextView numberText;
        public TextView labelText;
        public CheckBox checkBox;
    }

    /**
     * Set listener for selection list changes.
     * 
     * @param listener
     */
    public void setListener(SelectionListener listener) {
        // Must be set before any checkbox is toggled, because RowCheckListener calls it without a
        // null check.
        this.listener = listener;
    }

    /**
     * Callback for when list selection changes.
     */
    public interface SelectionListener {
        /**
         * Called when a row of the list is toggled.
         * 
         * @param anythingSelected
         *            - true if the toggled row is now checked.
         */
        public void onSelectionChanged(boolean anythingSelected);
    }
}
