/*
 * Saves the caller ID switch state for SettingsAdapter2 rows. A checked switch means caller ID is
 * disabled, and the state is passed straight to SessionManager with the adapter's context.
 */
package com.belrorix.voxox.ui.adapters;

import android.widget.CompoundButton;

import com.belrorix.voxox.internal.SessionManager;

class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener{

    final SettingsAdapter2 owner;

    SettingsCheckListener(final SettingsAdapter2 parent){
        owner = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        final SessionManager sessionManager = SessionManager.INSTANCE;
        sessionManager.setCallerIdDisabled(isChecked, owner.context);
    }

}
