/*
 * Runnable that loads fetched credit options into the credits activity.
 */
package com.belrorix.voxox.ui.preferences;

import java.util.HashMap;

class PreferencesUpdater implements Runnable {
    final CredtisActivity.FetchCreditsTask owner;
    final HashMap values;

    PreferencesUpdater(CredtisActivity.FetchCreditsTask parent, HashMap tmp){
        owner = parent;
        values = tmp;
    }

    @Override
    public void run() {
        // An empty map leaves the current credits and options untouched; otherwise the map is
        // replaced whole, then shown.
        if (!values.isEmpty()) {
            owner.activity.creditsMap.clear();
            owner.activity.creditsMap.putAll(values);
            owner.activity.showCreditOptions(values);
        }
    }
}
