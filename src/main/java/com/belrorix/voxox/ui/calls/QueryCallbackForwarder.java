/*
 * Details listener that passes the number chosen in a call details dialog to the
 * RecentCallsFragment's connectSip.
 */
package com.belrorix.voxox.ui.calls;

class QueryCallbackForwarder implements CallDetailsDialogFragment.DetailsListener {

    @Override
    public void onNumberChosen(String number) {
        fragment.connectSip(number);
    }

    QueryCallbackForwarder(RecentCallsFragment fragment) {
        this.fragment = fragment;
    }

    final RecentCallsFragment fragment;
}
