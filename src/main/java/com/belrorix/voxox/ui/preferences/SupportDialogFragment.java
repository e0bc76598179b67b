/*
 * Dialog listing support contact methods; tapping a row either places a call to the support number
 * or opens an app chooser for a support email, then closes the dialog.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.internal.flavor.BuildCheck;
import com.belrorix.voxox.utils.AppUtils;
import com.voicepass.R;

public class SupportDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
    private static final String TAG = SupportDialogFragment.class.getSimpleName();
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is looked up here but gets its click listener only in onActivityCreated.
        View v = inflater.inflate(R.layout.help_dialog_fragment, container, false);
        listView = (ListView) v.findViewById(R.id.help_listview);
        getDialog().setTitle(R.string.pref_contact_support_method);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i;
        TextView txv = (TextView)view;
        // Rows are matched by their shown text against the phone label; any other row falls
        // through to the email branch.
        if (txv.getText().equals(getString(R.string.pref_contact_support_method_phone))) {
            if (TextUtils.isEmpty("+15555550100")) {
                Log.e(TAG, "No branded support phone number defined. Define it in branded version resource file");
                return;
            }
            i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:" + "+15555550100"));
            // When the BuildCheck flag matches, the call intent is limited to this app's own
            // package so it handles the call itself.
            if (BuildCheck.INSTANCE.matchesHp()) {
                i.setPackage(getActivity().getPackageName());
            }
            // setFlags replaces any flags already on the intent rather than adding to them.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else {
            //let the user pick an app for the support intent
            i = Intent.createChooser(AppUtils.buildSupportEmailIntent(getActivity()),
                    getResources().getString(R.string.title_complete_action_with));
        }
        // The same launch serves both branches, and dismiss closes the dialog right after either
        // one starts.
        getActivity().startActivity(i);
        SupportDialogFragment.this.dismiss();
    }
}
