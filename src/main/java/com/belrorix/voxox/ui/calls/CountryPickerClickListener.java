/*
 * Opens the country selection screen for the dialer fragment. It passes the current country ISO as
 * the preselected value, and the result comes back to the fragment's onActivityResult under
 * request code 100.
 */
package com.belrorix.voxox.ui.calls;

import android.content.Intent;
import android.view.View;

import com.belrorix.voxox.ui.preferences.CountrySelectionActivity;
import com.voicepass.R;

class CountryPickerClickListener implements View.OnClickListener {

    final DialerFragment fragment;

    CountryPickerClickListener(DialerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(fragment.getActivity(), CountrySelectionActivity.class);
        // The title extra is a localized string, so the picker's heading follows the device
        // language.
        i.putExtra("TITLE", fragment.getActivity().getString(R.string.info_country_code_lower));
        i.putExtra("SELECTED_COUNTRY", fragment.countryIso);
        fragment.startActivityForResult(i, 100);
    }

}
