/*
 * On click, swaps the contact's small avatar for the full-size one in ContactDetailsActivity.
 * Nothing here switches back.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

class ToggleViewClickListener implements View.OnClickListener
{
    final ContactDetailsActivity activity;
    
    ToggleViewClickListener(final ContactDetailsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View v)
    {
        activity.mainAvatarView.setVisibility(View.GONE);
        activity.fullAvatarView.setVisibility(View.VISIBLE);
    }
}
