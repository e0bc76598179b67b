package com.belrorix.voxox.ui.adapters;

import android.widget.CompoundButton;

/**
 * Listener for each checkbox in the list.
 */
class RowCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Adapter we are associated with.
     */
    final EditNumberAdapter owner;

    /**
     * Position we are associated with in the adapter.
     */
    final int position;

    /**
     * Constructor.
     * 
     * @param owner
     *            Multi-select list adapter
     * @param position
     *            Position in the adapter
     */
    RowCheckListener(EditNumberAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Toggle checked state and let the listener know.
        owner.checked.set(position, isChecked);
        // setListener must have been called before any checkbox changes, because listener is
        // dereferenced here. The flag passed is the toggled row's new state, not whether any row
        // is still checked.
        owner.listener.onSelectionChanged(isChecked);
    }
}
