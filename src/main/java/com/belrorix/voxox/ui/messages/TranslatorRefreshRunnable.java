/*
 * When run, updates TranslatorActivity's labels first and then its enabled state, in that fixed
 * order.
 */
package com.belrorix.voxox.ui.messages;

class TranslatorRefreshRunnable implements Runnable {
    final TranslatorActivity activity;

    TranslatorRefreshRunnable(TranslatorActivity activity) {
        this.activity = activity;
    }

    @Override
	public void run() {
	    activity.updateLabels();
	    activity.updateEnabledState();
	}
}
