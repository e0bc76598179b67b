/*
 * Shows the holder's truncation indicator whenever the ellipsizing text view reports that its text
 * is cut off, and hides it otherwise. Each callback sets the visibility outright, so the indicator
 * always matches the latest state.
 */
package com.belrorix.voxox.ui.adapters;

import android.view.View;

import com.belrorix.voxox.ui.views.EllipsizingTextView;

class EllipsizeStateListener implements EllipsizingTextView.EllipsizeListener {

    final UniversalMessagingAdapter owner;
    final UniversalMessagingAdapter.ViewHolder viewHolder;

    EllipsizeStateListener(final UniversalMessagingAdapter owner, final UniversalMessagingAdapter.ViewHolder holder) {

        this.owner = owner;
        viewHolder = holder;
    }

    @Override
    public void onEllipsizeChanged(boolean isEllipsized) {

        if(isEllipsized) {

            viewHolder.truncatedText.setVisibility(View.VISIBLE);
        } else {

            viewHolder.truncatedText.setVisibility(View.GONE);
        }
    }
}
