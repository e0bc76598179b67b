/*
 * Writes each toggle of a settings switch to the session manager as the caller-ID-disabled flag,
 * passing along the adapter's context.
 */
package com.belrorix.voxox.ui.adapters;

import android.widget.CompoundButton;

import com.belrorix.voxox.internal.SessionManager;

class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener{

    final SettingsAdapter adapter;

    SettingsCheckedListener(SettingsAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
        SessionManager.INSTANCE.setCallerIdDisabled(state, adapter.context);
    }
}
