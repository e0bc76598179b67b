/*
 * Drives layout visibility in a MessagesFragment around an animation. The empty-message layout is
 * hidden as the animation starts; when it ends, the status layout shows only if visible is true.
 */
package com.belrorix.voxox.ui.messages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class SummaryAnimatorListener extends AnimatorListenerAdapter {
    final MessagesSummaryActivity.MessagesFragment holder;
    final boolean visible;
    final boolean suppressed;

    SummaryAnimatorListener(MessagesSummaryActivity.MessagesFragment holder, boolean visible, boolean suppressed) {
        this.holder = holder;
        this.visible = visible;
        this.suppressed = suppressed;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        holder.noMessagesLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        holder.statusLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The empty-message layout reappears only when both visible and suppressed are false; for
        // example visible=false, suppressed=true leaves both layouts gone.
        holder.noMessagesLayout.setVisibility(visible || suppressed ? View.GONE : View.VISIBLE);
    }
}
