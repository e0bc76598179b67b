/*
 * Callback contract between VoxoxTabsActivity.showTab and its tab fragments, used to hand over
 * action-bar setup when the selected tab changes.
 */
package com.belrorix.voxox.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Implemented by the fragments shown as tabs of VoxoxTabsActivity. The activity calls it with true
 * when the fragment's tab is selected and with false when it is left, so the fragment can set up
 * or restore the action bar.
 */
public interface OnTabSelectionListener {
    void setTabSelected(SherlockFragmentActivity activity, boolean selected);
}
