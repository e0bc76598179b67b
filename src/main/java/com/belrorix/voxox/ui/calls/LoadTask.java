/*
 * Finishes the request started by DownloadClickListener and restores that listener's widgets
 * according to whether the response model reports success.
 */
package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.http.UrlPresenter;

class LoadTask extends UrlPresenter {
    final DownloadClickListener parent;

    LoadTask(DownloadClickListener parent, Context context, String number) {
        super(context, number);
        this.parent = parent;
    }

    @Override
    public void onResult(Integer result) {
        if (request.getModel().isSuccess()) {
            parent.progressBar.setVisibility(View.GONE);
            parent.button.setVisibility(View.VISIBLE);
            // On success the button comes back grey and unclickable, so the same number cannot be
            // submitted again, and the label is revealed.
            parent.button.setClickable(false);
            parent.button.setTextColor(Color.GRAY);
            parent.label.setVisibility(View.VISIBLE);
        } else {
            // On failure the response message is shown as a toast, and the button reappears so the
            // user can try again.
            AppUtils.showToast(VoxoxApp.getInstance(),
                    request.getModel().getMessage(), true);
            parent.progressBar.setVisibility(View.GONE);
            parent.button.setVisibility(View.VISIBLE);
        }
    }
}
