/*
 * Forwards a click from LocationDialogFragment to its host's onLocationDialogCancelled. The host
 * is fetched at click time and cast, so the fragment must be attached to a
 * MyLocationMapFragmentActivity when clicked.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class MyLocationCancelClickListener implements DialogInterface.OnClickListener {
    final MyLocationMapFragmentActivity.LocationDialogFragment fragment;

    MyLocationCancelClickListener(MyLocationMapFragmentActivity.LocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((MyLocationMapFragmentActivity) fragment.getActivity()).onLocationDialogCancelled();
    }
}
