/*
 * Refreshes a VoicemailPlayer's time labels and seek bar from its MediaPlayer, then reposts itself
 * on that player's handler every 100 ms. The loop stops only when VoicemailPlayer removes it with
 * removeCallbacks.
 */
package com.belrorix.voxox.ui.calls;

import com.belrorix.voxox.utils.TimeUtils;

class ProgressUpdater implements Runnable {

    final VoicemailPlayer parent;

    ProgressUpdater(VoicemailPlayer parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        long totalDuration = parent.player.getDuration();
        long currentDuration = parent.player.getCurrentPosition();
        parent.totalDurationLabel.setText("" + TimeUtils.formatMillis(totalDuration));
        parent.currentDurationLabel.setText("" + TimeUtils.formatMillis(currentDuration));
        int progress = TimeUtils.getPercentage(currentDuration, totalDuration);
        parent.seekBar.setProgress(progress);
        parent.handler.postDelayed(this, 100);
    }
}
