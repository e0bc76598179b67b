/*
 * Plays one stored voice message, chosen by message id, through a play/pause image, a seek bar,
 * two time labels and a download spinner bound from a given view. The first click, while no
 * MediaPlayer exists, plays the local file if it exists and marks new messages read. If the file
 * is missing, that click starts a DownloadTask instead. handleDownloadResult sends a downloaded
 * path through VoicemailHandler to startPlayback. Later clicks and audio focus changes toggle play
 * and pause, and ProgressUpdater refreshes the UI on the shared handler until releasePlayer
 * cancels it.
 */
package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.belrorix.voxox.utils.TimeUtils;
import com.belrorix.voxox.utils.http.DownloadTask;
import com.voicepass.R;

import java.io.File;
import java.io.IOException;

public class VoicemailPlayer implements
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public final String tag = "VoicemailClickListener";
    /**
     * Null whenever nothing is loaded. onClick uses this to choose between loading a file and
     * toggling play/pause, and releasePlayer sets it back to null.
     */
    MediaPlayer player;
    /**
     * Shared by ProgressUpdater's repeating posts and the download hand-off. It is bound to the
     * looper of the thread that constructs this object.
     */
    final Handler handler = new VoicemailHandler(this);
    SeekBar seekBar;
    TextView totalDurationLabel;
    TextView currentDurationLabel;
    private final Context context;
    private ImageView playPauseButton;
    private ProgressBar downloadProgress;
    private final long messageId;
    /**
     * Stays null until the first startPlayback, so play and pause skip the audio focus calls
     * before then.
     */
    private AudioManager audioManager;
    /**
     * One shared instance, so every removeCallbacks call cancels exactly the runnable that was
     * posted.
     */
    private Runnable progressRunnable = new ProgressUpdater(this);

    public VoicemailPlayer(final Context context, final View view,
                           final long messageId) {
        this.context = context;
        bindViews(view);
        this.messageId = messageId;
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void bindViews(final View parentView) {
        seekBar = (SeekBar) parentView
                .findViewById(R.id.UniversalMessaging_incoming_messages_play_pause_progress);
        downloadProgress = (ProgressBar) parentView
                .findViewById(R.id.UniversalMessaging_voicemail_download_progress);
        playPauseButton = (ImageView) parentView
                .findViewById(R.id.UniversalMessaging_voicemail_play);
        currentDurationLabel = (TextView) parentView.findViewById(R.id.UniversalMessaging_song_current_duration_label);
        totalDurationLabel = (TextView) parentView.findViewById(R.id.UniversalMessaging_song_total_duration_label);
    }

    @Override
    public void onClick(final View arg0) {
        /**
         * Start playing
         */
        if (player == null) {
            // Without external storage the message can be neither played nor fetched, so only an
            // error toast is shown.
            if (MediaStorageUtils.isExternalStorageAvailable()) {
                final Message2 vm = MessagesManager.INSTANCE.getMessage(messageId);
                File voicemailFile = resolveVoicemailFile(context, vm);

                // Null means there is no folder or no usable file name, so neither playback nor
                // download is attempted.
                if (voicemailFile == null) {
                    Toast.makeText(context, "Wrong file name",
                            Toast.LENGTH_LONG).show();
                } else {
                    if (voicemailFile.exists()) {
                        // Only a new message is marked read and the inbox notification refreshed;
                        // a message already read plays directly.
                        if (vm.isNew()) {
                            MessagesManager.INSTANCE.updateMessageStatusAndSend(
                                    vm.getTimestamp(), vm.getThread(),
                                    vm.getType(),
                                    Message2.MessageStatus.READ);

                            new NotificationHelper().refreshInbox();
                        }

                        startPlayback(voicemailFile.getAbsolutePath());
                    } else {
                        if (MediaStorageUtils.isExternalStorageWritable()) {
                            /**
                             * Start download
                             */
                            downloadProgress.setVisibility(View.VISIBLE);
                            // The spinner replaces the button until startPlayback runs or
                            // handleDownloadResult fails and swaps them back.
                            playPauseButton.setVisibility(View.GONE);

                            // The type code sent to the status URL depends only on whether the
                            // message is a voicemail.
                            String type = vm.isVoicemail() ? "1" : "3";

                            new DownloadTask(this, voicemailFile, vm)
                                    .execute(ApiRequestBuilder.messageStatusUrl(context, type,
                                            vm.getThread()));
                        } else {
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.error_cannot_play_msg),
                                            Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                Toast.makeText(
                        context,
                        context.getString(R.string.error_cannot_play_msg),
                                Toast.LENGTH_LONG).show();
            }
        } else {
            /**
             * Play / Pause
             */
            try {
                // A player in an illegal state only logs a warning and leaves both the icon and
                // playback unchanged.
                if (player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            } catch (final IllegalStateException e) {
                Log.w(tag, "Media Player - cannot play/pause file : " + e);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the progress loop so it does not move the thumb back while the user is dragging
        // it.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            handler.removeCallbacks(progressRunnable);
            int totalDuration = player.getDuration();
            // The seek bar's max is set to 100 in prepareAndPlay, and its progress is scaled
            // against the duration in milliseconds to get the seek target.
            int currentPosition = TimeUtils.scaleByPercent(seekBar.getProgress(),
                    totalDuration);

            // forward or backward to certain seconds
            player.seekTo(currentPosition);

            // update timer progress again
            scheduleProgressUpdate();
        }
    }


    /**
     * Cancels the progress loop before releasing, because ProgressUpdater queries the player and a
     * released MediaPlayer throws. Clearing player makes the next click reload from storage.
     */
    void releasePlayer(final MediaPlayer mp) {
        handler.removeCallbacks(progressRunnable);
        if (mp != null) {
            mp.release();
        }

        player = null;
        playPauseButton.setImageResource(R.drawable.message_voicemail_play);
        seekBar.setProgress(0);
        currentDurationLabel.setText(R.string.info_vm_initial_time);
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        releasePlayer(mp);
    }

    /**
     * Posts the first ProgressUpdater run 100 ms out; after that it reposts itself at the same
     * interval.
     */
    public void scheduleProgressUpdate() {
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * A null result counts as a failed download. For a path, the path is posted to
     * VoicemailHandler and the message is marked read. Any exception in that block is reported as
     * a download failure. The messageId parameter shadows the field of the same name.
     */
    public void handleDownloadResult(final String result,
                                         final long messageId, final String vmThread,
                                         final Message2.MessageType messageType) {
        boolean errorOccurred = false;

        if (result != null) {
            // Playback starts through the handler rather than directly, so startPlayback runs on
            // the handler's looper thread.
            try {
                // send downloaded file name to handler to update UI
                final Message msg = new Message();
                final Bundle bundle = new Bundle();
                bundle.putString("voicemailFileNameKey", result);
                msg.setData(bundle);
                handler.sendMessage(msg);

                /**
                 * Mark message as read
                 */
                MessagesManager.INSTANCE.updateMessageStatusAndSend(messageId, vmThread,
                            messageType, Message2.MessageStatus.READ);
                new NotificationHelper().refreshInbox();
            } catch (Exception e) {
                errorOccurred = true;

                AppUtils.showToast(
                        context,
                        context.getString(R.string.prompt_failed_to_download_voicemail),
                                true);
            }
        } else {
            errorOccurred = true;

            AppUtils.showToast(
                    context,
                    context.getString(R.string.prompt_failed_to_download_voicemail),
                            true);
        }

        // Only failures restore the button here; on success startPlayback hides the spinner
        // itself.
        if (errorOccurred) {
            downloadProgress.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always swaps the spinner back for the button, even for a null path, in which case no player
     * is created.
     */
    void startPlayback(final String path) {
        downloadProgress.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);

        if (path != null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            player = new MediaPlayer();
            player.setOnCompletionListener(VoicemailPlayer.this);
            prepareAndPlay(path);
        }
    }

    /**
     * Prepares synchronously, then starts playback, resets the bar to 0 of 100 and begins the
     * progress loop. Any exception is only printed, and the loop is then not scheduled.
     */
    private void prepareAndPlay(final String path) {
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
            play();
            seekBar.setProgress(0);
            seekBar.setMax(100);
            // Updating progress bar
            scheduleProgressUpdate();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the path from the type's media folder and the message's file name, and the message
     * must be a ChatMessage or the cast throws. A name of five characters or fewer, such as
     * "a.mp3", gives null, while "ab.mp3", at six, is accepted.
     */
    private File resolveVoicemailFile(final Context context,
                                      final Message2 vm) {
        final File dir = MediaStorageUtils
                .getFolderDir(context, vm.getType());
        final String fileName = ((ChatMessage) vm).getFileName();

        if (dir != null && fileName != null && fileName.length() > 5) {
            return new File(dir, ((ChatMessage) vm).getFileName());
        } else {
            return null;
        }
    }

    /**
     * Does nothing without a player or while it is already playing. Transient focus on the music
     * stream is requested before starting, then the icon switches to pause.
     */
    private void play() {
        if (player != null && !player.isPlaying()) {
            if (audioManager != null) {
                audioManager.requestAudioFocus(this,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

            player.start();
            playPauseButton.setImageResource(R.drawable.message_voicemail_pause);
        }
    }

    /**
     * Acts only while playing: audio focus is given up and the icon returns to play.
     */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }

            playPauseButton.setImageResource(R.drawable.message_voicemail_play);
        }
    }

    @Override
    public void onAudioFocusChange(final int focusChange) {
        // Any gain resumes through play, which ignores it if already playing, and any loss,
        // temporary or not, pauses. Other codes are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                play();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pause();
                break;
        }
    }
}
