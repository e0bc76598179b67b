package com.belrorix.voxox.utils.sip;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.provider.Settings;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Key-press feedback for the dialpad: a short DTMF tone and/or a vibration, following the system
 * settings and the ringer mode read in start2.
 */
public class DialpadFeedback {
    
    private Activity activity;
    /**
     * The DTMF tone volume relative to other sounds.
     */
    private static final int TONE_RELATIVE_VOLUME = 80;

    /**
     * Stream type used to play the DTMF tones
     */
    private int streamType;

    /**
     * Indicates whether we are in a call.
     */
    private boolean inCall;

    private ToneGenerator toneGenerator = null;
    private Object lock = new Object();
    private Vibrator vibrator = null;
    private Timer timer = null;
    private int ringerMode;
    private boolean dtmfToneEnabled = true;
    private boolean hapticEnabled = true;

    public DialpadFeedback(Activity activity, boolean inCall) {
        this.activity = activity;
        this.inCall = inCall;
        // During a call, tones go to the voice call stream; otherwise they go to the music stream.
        streamType = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }
    
    /**
     * Rereads the settings and ringer mode on every call. Until this runs, ringerMode is 0
     * (RINGER_MODE_SILENT), so playDtmf gives no feedback.
     */
    public void start2() {
        
        
        // See whether they're enabled and cache that info.
        dtmfToneEnabled = isDtmfToneEnabled(inCall);
        hapticEnabled = isHapticFeedbackEnabled();

        // Starts the thread used by the timer to stop the tone played after the
        // KEYTONE_DURATION.
        if (dtmfToneEnabled) {
            // Guarded by lock because tone threads, stop tasks and stop use the same fields.
            synchronized (lock) {
                if (timer == null) {
                    timer = new Timer("Dialtone-timer");
                }
                if (toneGenerator == null) {
                    try {
                        toneGenerator = new ToneGenerator(streamType, TONE_RELATIVE_VOLUME);
                        if (!inCall) {
                            // Out of a call, map the volume keys to the tone stream.
                            activity.setVolumeControlStream(streamType);
                        }
                    } catch (RuntimeException e) {
                        // ToneGenerator construction can throw. Tones are then skipped, since
                        // every use checks for null.
                        toneGenerator = null;
                    }
                }
            }
        } else {
            timer = null;
            toneGenerator = null;
        }

        // Similarly, start up the Vibrator for haptic feedback if necessary.
        if (hapticEnabled) {
            if (vibrator == null) {
                vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } else {
            vibrator = null;
        }

        final AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Cached value; a later change of ringer mode takes effect only on the next start2.
        ringerMode = am.getRingerMode();
    }

    /**
     * Releases the tone generator and ends the timer thread. start2 creates both again.
     */
    public void stop() {
        synchronized (lock) {
            if (toneGenerator != null) {
                toneGenerator.stopTone();
                toneGenerator.release();
                toneGenerator = null;
            }

            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }
    
    /**
     * Gives feedback for a key press according to the ringer mode cached in {@link #start2()}:
     * nothing when silent, a vibration in vibrate mode, and a vibration plus a DTMF tone in normal mode.
     */
    public void playDtmf(int keyCode) {
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                if (hapticEnabled) {
                    vibrator.vibrate(50);
                }
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                if (hapticEnabled) {
                    vibrator.vibrate(50);
                }
                if (dtmfToneEnabled) {
                    // Each tone runs on its own thread, which waits for lock, so the key handler
                    // never blocks on it.
                    new DtmfToneThread(keyCode).start();
                }
                break;

            default:
                break;
        }
    }

    
    public void vibrateBriefly() {
        // Vibrates in both normal and vibrate mode, and never plays a tone.
        if (hapticEnabled && ringerMode != AudioManager.RINGER_MODE_SILENT) {
            vibrator.vibrate(50);
        }
    }
    
    /**
     * Calculate whether the DTMF tones are enabled in the system settings
     * 
     * @param inCall not used
     * @return true if DTMF tones when dialing are enabled in the device parameters
     */
    private boolean isDtmfToneEnabled(boolean inCall){
        // A missing setting defaults to 1, which counts as enabled.
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
    }

    
    /**
     * Calculate whether the "haptic feedback" is enabled.
     * 
     * @return true if the device setting for "haptic feedback" is set to "on"
     */    
    private boolean isHapticFeedbackEnabled() {
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
    }

    /**
     * TimerTask for stopping a tone that was started previously.
     * 
     */
    class StopToneTask extends TimerTask {

        @Override
        public void run() {
            synchronized (lock) {
                if (toneGenerator != null) {
                    toneGenerator.stopTone();
                }
            }
        }
    }

    /**
     * Plays the tone for a digit and schedules its stop after KEYTONE_DURATION.
     * 
     */
    class DtmfToneThread extends Thread {
        private final int digit;

        DtmfToneThread(int digit) {
            this.digit = digit;
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (toneGenerator != null) {
                    // Stops any tone still sounding before starting the new one. Each tone gets
                    // its own stop task after KEYTONE_DURATION, which is 150 ms.
                    toneGenerator.stopTone();
                    toneGenerator.startTone(digit);
                    timer.schedule(new StopToneTask(), KEYTONE_DURATION);
                }
            }
        }
    }

    /**
     * Duration in msec of the DTMF tone played for a key press.
     */
    private static final int KEYTONE_DURATION = 150;
    
}
