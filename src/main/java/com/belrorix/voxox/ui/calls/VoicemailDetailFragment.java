/*
 * Shows a voicemail or recorded call in the dialog built by CallDetailsDialogFragment. The
 * call-type and duration rows are replaced by a delete button, a VoicemailPlayer, a speakerphone
 * toggle and a transcript. The player is created in onCreateView, paused in onPause and released
 * in onDestroyView. onDismiss turns the speakerphone off and sets the audio mode back to normal,
 * undoing what the toggle may have set.
 */
package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.MessageBase;
import com.belrorix.voxox.internal.datatypes.RecordedCall;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.TimeUtils;
import com.voicepass.R;

public class VoicemailDetailFragment extends CallDetailsDialogFragment {

    /**
     * Stays null when the base view was null, which is why onPause and onDestroyView check it.
     */
    private VoicemailPlayer controls;
    private boolean autoPlay;

    /**
     * Public no-arg constructor so the framework can recreate the fragment; autoPlay stays false
     * in that case.
     */
    public VoicemailDetailFragment() {
    }

    public VoicemailDetailFragment(MessageBase details, CallDetailsDialogFragment.DetailsListener listener, boolean autoPlay) {
        super(details, listener);
        this.autoPlay = autoPlay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A restored dialog has no voicemail and closes.
        if (view == null) {
            return null;
        }

        // Only recorded calls get new datetime text: the resource is a format string whose
        // placeholder takes the long date-time of getCreatedAt().
        if (Message2.MessageType.RECORDCALLS.ordinal() == details.getLevel()) {
            TextView datetime = (TextView) view.findViewById(R.id.datetime);
            String dateVal = getString(R.string.recorded_call_time_prefix);
            String realVal = String.format(dateVal, AppUtils.formatDateTimeLong(details.getCreatedAt()));

            datetime.setText(realVal);
        }

        view.findViewById(R.id.call_type).setVisibility(View.GONE);
        view.findViewById(R.id.duration).setVisibility(View.GONE);

        view.findViewById(R.id.CallDetail_deleteLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.CallDetail_blocklayout).setVisibility(View.GONE);


        view.findViewById(R.id.call_detail_delete).setOnClickListener(new CallDetailDeleteListener(this));

        TextView voicemailDuration = (TextView) view.findViewById(R.id.UniversalMessaging_song_total_duration_label);
        voicemailDuration.setText(TimeUtils.formatSeconds(details.getUpdatedAt()));

        // details must be a RecordedCall here; the player is keyed by the same local timestamp
        // that the delete button uses.
        controls = new VoicemailPlayer(getActivity(), view, ((RecordedCall) details).getLocalTimestamp());
        ((FrameLayout) view.findViewById(R.id.voicemailViewStatus)).setOnClickListener(controls);

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        ImageButton speakerButton = (ImageButton) view.findViewById(R.id.UniversalMessaging_voicemail_speakerphone);
        // The icon starts from the current speakerphone state, so it matches whatever earlier
        // dialogs left.
        speakerButton.setImageResource(audioManager.isSpeakerphoneOn() ? R.drawable.calling_speaker_active : R.drawable.calling_speaker);
        speakerButton.setOnClickListener(new SpeakerphoneToggleListener(VoxoxApp.getInstance(), speakerButton));


        SeekBar seekBar = (SeekBar) view.findViewById(R.id.UniversalMessaging_incoming_messages_play_pause_progress);

        // Progress ranges from 0 to 100 and starts at 0 before playback.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        view.findViewById(R.id.call_detail_media_group).setVisibility(View.VISIBLE);

        TextView bodyTextView = (TextView) view.findViewById(R.id.CallDetails_voicemail_transcript_message);

        String body = "";
        if (((RecordedCall) details).getBody() != null) {
            body = ((RecordedCall) details).getBody();
        }

        bodyTextView.setText(body);

        bodyTextView.setVisibility(View.VISIBLE);

        // Auto-play clicks the status frame, so playback starts through the player's own click
        // handling, the same as a user tap.
        if (autoPlay) {
            ((FrameLayout) view.findViewById(R.id.voicemailViewStatus)).callOnClick();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controls != null) {
            controls.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controls != null) {
            // Releases the player along with the view, so a recreated view gets a new player.
            controls.releasePlayer(controls.player);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        AudioManager am = (AudioManager) VoxoxApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // This reset runs on every dismissal, whatever state the toggle left.
        am.setSpeakerphoneOn(false);
        am.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Flips the system speakerphone and changes the button icon to match the new state.
     */
    private class SpeakerphoneToggleListener implements View.OnClickListener {

        private final ImageButton speakerButton;
        AudioManager audioManager;


        public SpeakerphoneToggleListener(final Context context, final ImageButton speakerButton) {
            this.speakerButton = speakerButton;
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        }

        @Override
        public void onClick(View v) {

            // Without an audio service the click does nothing.
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    speakerButton.setImageResource(R.drawable.calling_speaker);
                } else {
                    audioManager.setSpeakerphoneOn(true);
                    // Turning the speaker on also sets MODE_IN_CALL; turning it off leaves the
                    // mode until onDismiss resets it.
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    speakerButton.setImageResource(R.drawable.calling_speaker_active);
                }
            }
        }
    }
}
