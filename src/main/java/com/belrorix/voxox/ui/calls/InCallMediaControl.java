/*
 * Call-volume screen: a SeekBar over the voice-call stream, with changes written straight to
 * AudioManager. While open, it binds to SipService through MediaServiceConnection and listens for
 * CALL_CHANGED through CallChangedReceiver. Both are released in onDestroy.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.SeekBar;

import com.csipsimple.service.SipService;

/**
 * Media control during a call: the call volume. It closes once no call is left.
 */
public class InCallMediaControl extends Activity implements SeekBar.OnSeekBarChangeListener {

    com.csipsimple.api.b_2 sipService;
    private final ServiceConnection connection = new MediaServiceConnection(this);
    private final BroadcastReceiver callReceiver = new CallChangedReceiver(this);
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = new SeekBar(this);
        // The seek range equals the stream's maximum, so each step is one volume index.
        volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        // Starts at the current volume.
        volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        volume.setOnSeekBarChangeListener(this);
        setContentView(volume);
        bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
        registerReceiver(callReceiver, new IntentFilter("com.csipsimple.service.CALL_CHANGED"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before unbinding, so no call change reaches a screen being destroyed.
        unregisterReceiver(callReceiver);
        try {
            unbindService(connection);
        } catch (IllegalArgumentException e) {
            // not bound
        }
        // Cleared so no later code uses a binder from the released connection.
        sipService = null;
        super.onDestroy();
    }

    /** Closes the screen when the service has no call left, as a call change does. */
    final void refreshCalls() {
        // Runs the receiver's own logic with a synthetic CALL_CHANGED intent instead of repeating
        // it here.
        callReceiver.onReceive(this, new Intent("com.csipsimple.service.CALL_CHANGED"));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves change the volume; setProgress in onCreate does not. Flag 0 shows no
        // system volume UI.
        if (fromUser) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
