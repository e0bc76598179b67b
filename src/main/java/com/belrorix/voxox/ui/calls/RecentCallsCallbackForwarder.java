/*
 * Forwards a number picked in a call details dialog to RecentCallsFragment.connectSip, just as
 * QueryCallbackForwarder does.
 */
package com.belrorix.voxox.ui.calls;

class RecentCallsCallbackForwarder implements CallDetailsDialogFragment.DetailsListener {
    @Override
    public void onNumberChosen(String number) {
        fragment.connectSip(number);
    }

    RecentCallsCallbackForwarder(RecentCallsFragment fragment) {
        this.fragment = fragment;
    }

    final RecentCallsFragment fragment;
}
