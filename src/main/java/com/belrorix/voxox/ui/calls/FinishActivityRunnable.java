/*
 * Finishes the end-of-call card activity when posted or run.
 */
package com.belrorix.voxox.ui.calls;

class FinishActivityRunnable implements Runnable {

    final EndCallCardActivity activity;

    FinishActivityRunnable(EndCallCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
