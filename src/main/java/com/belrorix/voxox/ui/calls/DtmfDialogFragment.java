/*
 * Shows the in-call dialpad as a dialog. newInstance copies the caller text, status text and
 * chronometer base into static fields. onCreateDialog builds the layout through createView and
 * starts the chronometer, and each key press is appended to the shown digits and sent as a DTMF
 * digit to the host activity if that activity implements DtmfListener. The hide button dismisses
 * the dialog, the decline button reports notice 1 through the listener given to setCallback, and
 * volume keys go to the activity. The session and texts are static, so every instance shares them
 * and the latest newInstance or setSession call wins.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.csipsimple.api.SipCallSession;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.sip.Dialpad;
import com.voicepass.R;

public class DtmfDialogFragment extends SherlockDialogFragment implements
        Dialpad.DialpadKeyListener {

    public interface DtmfListener {

        void onDtmfDigit(int callId, int keyCode, int duration);

    }

    private Dialog dialog = null;
    private TextView digitsView;
    private TextView creditsView;
    private TextView contactNameView;
    private Button declineButton;
    private Chronometer elapsedView;
    private TextView statusView;
    private Button hideButton;

    /**
     * Starts empty and changes only in setSession.
     */
    private String remoteName = "";
    private CallActionListener callback;
    /**
     * Static, so setSession on any instance changes the session that notifyCallback reports for
     * all instances.
     */
    private static SipCallSession session;
    private static String statusText;
    private static String displayName;
    private static long startTime;

    public static DtmfDialogFragment newInstance(final int callId, final TextView localStatusView, final TextView localElapsedView, final long baseTime) {

        DtmfDialogFragment fragment = new DtmfDialogFragment();

        // The caller text is taken from localElapsedView's text and formatted as a phone number;
        // createView later shows it in the contact name view.
        displayName = PhoneNumbers.formatPhone(localElapsedView.getText().toString());
        startTime = baseTime;
        statusText = localStatusView.getText().toString();

        Bundle args = new Bundle();
        args.putInt("call_id", callId);
        fragment.setArguments(args);

        return fragment;
    }

    public void setCallback(CallActionListener listener) {
        callback = listener;
    }

    // convenience method for listener notification
    void notifyCallback(int notice) {
        if (callback != null) {
            // Only the notice and session carry data here; button, view, time and tone are passed
            // as null, null, 0 and false.
            callback.onCallAction(notice, session, null, null, 0, false);
        }
    }

    public synchronized void setSession(SipCallSession _session) {
        session = _session;
        if (session != null) {
            String remoteContact = session.e();
            // The name is left alone when the contact equals it, ignoring case. Otherwise every
            // "pushcall" is removed, so "pushcall123" becomes "123".
            if (remoteContact != null && !remoteContact.equalsIgnoreCase(remoteName)) {
                remoteName = remoteContact.replace("pushcall", "");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity(), R.style.SplashScreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // createView must run before the lines below because it is what assigns elapsedView,
        // hideButton and declineButton.
        dialog.setContentView(createView(getActivity().getLayoutInflater(), null, savedInstanceState));
        dialog.setCancelable(true);
        dialog.show();

        // The base comes from newInstance, so the timer continues the call's elapsed time instead
        // of restarting at zero.
        elapsedView.setBase(startTime);
        elapsedView.start();

        hideButton.setOnClickListener(new DismissClickListener(this));
        declineButton.setOnClickListener(new DeclineClickListener(this));

        dialog.setOnKeyListener(new VolumeKeyListener(this));

        return dialog;
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.in_call_dialpad, container, false);

        Dialpad dialPad = (Dialpad) view.findViewById(R.id.InCall_dialPad);
        dialPad.setOnDialKeyListener(this);

        // Make the text inside “Caller display name” view for dialpad
        contactNameView = (TextView) view.findViewById(R.id.InCall_contact_name_display_name);
        // Make the text inside “digits” view
        digitsView = (TextView) view.findViewById(R.id.InCall_digitsText);
        //Elapsed time
        elapsedView = (Chronometer) view.findViewById(R.id.InCall_elapsed_time);
        //Ringing state with status text
        statusView = (TextView) view.findViewById(R.id.InCall_status_text);
        declineButton = (Button) view.findViewById(R.id.InCall_decline_button);
        hideButton = (Button) view.findViewById(R.id.InCall_hide_button);
        creditsView = (TextView) view.findViewById(R.id.InCall_credits_label);


        // Make translucent background for digits text box
        digitsView.setBackgroundColor(getResources().getColor(R.color.colorBgTransparent));

        float credits = SessionManager.INSTANCE.getExtendVersion(getActivity());
        // The credits text is filled in, but the label stays invisible, so it still takes up
        // layout space without being seen.
        creditsView.setVisibility(View.INVISIBLE);
        creditsView.setText(getActivity().getString(R.string.credits_message, credits));

        elapsedView.setVisibility(View.VISIBLE);

        contactNameView.setText(displayName);
        statusView.setText(statusText);

        return view;
    }

    @Override
    public void onDialKey(int keyCode, int duration) {

        // The first key press hides the caller name so the digits line takes its place.
        contactNameView.setVisibility(View.GONE);
        if (digitsView != null) {
            // append the pressed digit to the shown digits
            digitsView.setVisibility(View.VISIBLE);
            // A synthetic key-down event turns the key code into its printed character, for
            // example KEYCODE_5 gives '5'. The whole accumulated string is then reformatted, not
            // only the new digit.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            char number = event.getNumber();
            StringBuilder builder = new StringBuilder(digitsView.getText());
            builder.append(number);
            String str = builder.toString();
            str = PhoneNumbers.formatPhone(str);

            digitsView.setText(str);
        }

        // the listeners implementation of dialer
        if (getSherlockActivity() instanceof DtmfListener) {

            // The call id is the "call_id" argument stored by newInstance.
            Integer callId = getArguments().getInt("call_id");
            if (callId != null) {
                ((DtmfListener) getSherlockActivity()).onDtmfDigit(callId, keyCode, duration);
            } else {
                Log.w("DtmfDialogFragment", "Impossible to find the call associated to this view");
            }
        }

    }
}
