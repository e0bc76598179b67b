/*
 * When an animation ends, sets the MessagesFragment's messagesForm to gone if hidden is true and
 * visible otherwise, so the form keeps its visibility until the animation has finished.
 */
package com.belrorix.voxox.ui.messages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class SummaryHideAnimatorListener extends AnimatorListenerAdapter {
    final MessagesSummaryActivity.MessagesFragment holder;
    final boolean hidden;

    SummaryHideAnimatorListener(MessagesSummaryActivity.MessagesFragment holder, boolean hidden) {
        this.holder = holder;
        this.hidden = hidden;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        holder.messagesForm.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
