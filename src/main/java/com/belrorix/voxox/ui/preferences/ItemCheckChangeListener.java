/*
 * Click handler for one reach-me list row's switch: it records the switch state on that row's
 * number and reveals the save controls.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.View;

import com.belrorix.voxox.internal.datatypes.FindMeNumber;

class ItemCheckChangeListener implements View.OnClickListener {
    final FindMeNumbersActivity.ReachMeAdapter parent;
    final FindMeNumbersActivity.ReachMeAdapter.CheckHolder holder;

    ItemCheckChangeListener(FindMeNumbersActivity.ReachMeAdapter base, FindMeNumbersActivity.ReachMeAdapter.CheckHolder h){
        parent = base;
        holder = h;
    }

    @Override
    public void onClick(View v) {
        boolean isChecked = holder.enabledSwitch.isChecked();
        // The row's view tag holds its index into activity.numbers.
        int index = (Integer)v.getTag();
        FindMeNumber number = parent.activity.numbers.get(index);
        // withEnabled yields a number that is stored back at the same index, keeping list
        // positions aligned with rows.
        number = number.withEnabled(isChecked);
        parent.activity.numbers.set(index, number);
        parent.activity.setSaveLayoutVisible(true);
    }
}
