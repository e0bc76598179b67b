/*
 * Forwards a click from LocationDialogFragment to its host's closeActivity. The host is fetched at
 * click time and cast, so the fragment must be attached to a MyLocationMapFragmentActivity when
 * clicked.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class MyLocationConfirmClickListener implements DialogInterface.OnClickListener {
    final MyLocationMapFragmentActivity.LocationDialogFragment fragment;

    MyLocationConfirmClickListener(MyLocationMapFragmentActivity.LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((MyLocationMapFragmentActivity) fragment.getActivity()).closeActivity();
    }
}
