/*
 * Shows a cancelable, untitled dialog that lists the caller IDs SessionManager stores as call
 * modes, and puts a check mark on the one that matches the current carrier. Tapping the active ID
 * reports it at once. Tapping any other ID starts a ContactLoadTask, and its
 * CallerIdLookupCallback calls back into selectCallerId only on success. selectCallerId formats
 * the target number, passes both values to the supplied listener or else to the hosting activity,
 * and dismisses the dialog. The number and lookup type survive recreation through the saved-state
 * bundle, but the listener does not.
 */
package com.belrorix.voxox.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.datatypes.NameValuePair2;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.ContactLoadTask;
import com.voicepass.R;

import java.util.List;

public class CallerIdDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
    private static final String TAG = CallerIdDialogFragment.class.getSimpleName();
    private static final String KEY_NUMBER = "number";
    private static final String KEY_LOOKUP_TYPE = "lookupType";
    private ListView listView;
    /**
     * Package-visible so CallerIdLookupCallback can hide it when the lookup finishes.
     */
    ProgressBar progressBar;
    String number;

    private CallerIdAdapter adapter;
    private List<NameValuePair2> callerIds;
    /**
     * Current carrier number reduced with getLast15Digits, so it can be compared directly with
     * each list entry reduced the same way.
     */
    private String currentCallerId;
    private int lookupType;

    /**
     * Final, and null when the no-argument constructor is used. The framework uses that
     * constructor to recreate the fragment, and the hosting activity is then notified instead.
     */
    private final OnCallerIdSelectedListener listener;

    public CallerIdDialogFragment()
    {
        this.listener = null;
    }

    public CallerIdDialogFragment(final String number, final int lookupType)
    {
        this.number = number;
        this.lookupType = lookupType;
        this.listener = null;
    }

    public CallerIdDialogFragment(final String number, final int lookupType, final OnCallerIdSelectedListener listener)
    {
        this.number = number;
        this.lookupType = lookupType;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.caller_id_dialog, container, false);
        listView = (ListView) view.findViewById(R.id.caller_id_listview);
        progressBar = (ProgressBar) view.findViewById(R.id.caller_id_progressbar);
        // requestFeature only takes effect before the dialog gets its content view, which
        // DialogFragment sets after onCreateView returns, so it runs here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Restores what the argument constructors set, because a recreated instance starts from
        // the no-argument constructor with both fields unset.
        if (savedInstanceState != null)
        {
            number = savedInstanceState.getString(KEY_NUMBER);
            lookupType = savedInstanceState.getInt(KEY_LOOKUP_TYPE);
        }
        final Context context = getActivity();
        currentCallerId = PhoneNumbers.getLast15Digits(SessionManager.INSTANCE.getCarrier(context));
        callerIds = SessionManager.INSTANCE.getCallModes(context.getApplicationContext());
        adapter = new CallerIdAdapter(context, callerIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_NUMBER, number);
        outState.putInt(KEY_LOOKUP_TYPE, lookupType);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        progressBar.setVisibility(View.VISIBLE);
        // Reduced the same way as currentCallerId, so equal numbers written differently still
        // match.
        final String callerId = PhoneNumbers.getLast15Digits(callerIds.get(position).getName());

        // The ID already in use needs no lookup. Any other ID is checked first and only selected
        // once the callback reports success.
        if (callerId.equals(currentCallerId))
        {
            selectCallerId(callerId, number);
        }
        else
        {
            final Context context = getActivity();
            new ContactLoadTask(context, callerId, lookupType, new CallerIdLookupCallback(this, callerId)).execute();
        }
    }

    final void selectCallerId(final String callerId, final String number)
    {
        String tag = getTag();
        final String formattedNumber = PhoneNumbers.formatPhone(number != null ? PhoneNumbers.keepPlusAndDigits(number) : null);

        // Nothing is reported or dismissed when the fragment has no tag, so callers must show it
        // with a non-empty tag.
        if (!TextUtils.isEmpty(getTag()))
        {
            try
            {
                if (listener != null)
                {
                    listener.onCallerIdSelected(callerId, formattedNumber);
                }
                else
                {
                    // Without an explicit listener the hosting activity must implement the
                    // interface. A failed cast is rethrown with a message naming the activity.
                    final OnCallerIdSelectedListener activity = (OnCallerIdSelectedListener) getActivity();
                    activity.onCallerIdSelected(callerId, formattedNumber);
                }
            }
            catch (ClassCastException e)
            {
                throw new ClassCastException(getActivity().toString() + " must implement OnUserSelectCallerIdListener");
            }
            dismiss();
        }
    }

    public interface LookupCallback
    {
        void onLookupComplete(final boolean isSuccessful, final String message);
    }

    public interface OnCallerIdSelectedListener
    {
        void onCallerIdSelected(final String number, final String displayName);
    }

    /**
     * Binds each NameValuePair2 to a row: the name is the number, shown formatted, and the value
     * is the label text.
     */
    public class CallerIdAdapter extends ArrayAdapter<NameValuePair2>
    {

        private final Context context;
        private final List<NameValuePair2> items;

        public CallerIdAdapter(final Context context, final List<NameValuePair2> items)
        {
            super(context, R.layout.caller_id_list_item, items);
            this.context = context;
            this.items = items;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {

            // A new row is inflated on every call instead of reusing convertView, which is what
            // the ViewHolder lint suppression covers.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.caller_id_list_item, parent, false);
            final TextView numberText = (TextView) rowView.findViewById(R.id.caller_id_number);
            final TextView labelText = (TextView) rowView.findViewById(R.id.caller_id_label);
            final ImageView checked = (ImageView) rowView.findViewById(R.id.caller_id_checked);

            final String callerId = PhoneNumbers.getLast15Digits(items.get(position).getName());
            // Reset before the check because only the row matching currentCallerId shows the mark.
            checked.setVisibility(View.GONE);
            if (callerId.equals(currentCallerId))
            {
                checked.setVisibility(View.VISIBLE);
            }

            numberText.setText(PhoneNumbers.formatPhone(callerId));
            labelText.setText(items.get(position).getValue());

            return rowView;
        }
    }
}
