/*
 * Inflates the dialpad layout into itself and registers as click listener on each key listed in
 * KEYS. On a click it looks the view's id up in the same table and reports the key code and tone.
 * The table is the one place keys are defined, so a new key needs a row there and its button in
 * the layout.
 */
package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.voicepass.R;

/**
 * The twelve dialpad keys. A press is reported to the listener as the key's code and its DTMF tone.
 * Each key is found by its own id: the ids are not consecutive.
 */
public class Dialpad extends FrameLayout implements View.OnClickListener {

    /** Key id, key code, DTMF tone. */
    private static final int[][] KEYS = {
            {R.id.button0, KeyEvent.KEYCODE_0, ToneGenerator.TONE_DTMF_0},
            {R.id.button1, KeyEvent.KEYCODE_1, ToneGenerator.TONE_DTMF_1},
            {R.id.button2, KeyEvent.KEYCODE_2, ToneGenerator.TONE_DTMF_2},
            {R.id.button3, KeyEvent.KEYCODE_3, ToneGenerator.TONE_DTMF_3},
            {R.id.button4, KeyEvent.KEYCODE_4, ToneGenerator.TONE_DTMF_4},
            {R.id.button5, KeyEvent.KEYCODE_5, ToneGenerator.TONE_DTMF_5},
            {R.id.button6, KeyEvent.KEYCODE_6, ToneGenerator.TONE_DTMF_6},
            {R.id.button7, KeyEvent.KEYCODE_7, ToneGenerator.TONE_DTMF_7},
            {R.id.button8, KeyEvent.KEYCODE_8, ToneGenerator.TONE_DTMF_8},
            {R.id.button9, KeyEvent.KEYCODE_9, ToneGenerator.TONE_DTMF_9},
            {R.id.buttonstar, KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S},
            {R.id.buttonpound, KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P},
    };

    public interface DialpadKeyListener {
        void onDialKey(int keyCode, int tone);
    }

    private DialpadKeyListener listener;

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the buttons inside this frame, so findViewById below can find
        // them. A KEYS id missing from the layout gives a NullPointerException.
        LayoutInflater.from(context).inflate(R.layout.dialpad, this, true);
        for (int[] key : KEYS) {
            findViewById(key[0]).setOnClickListener(this);
        }
    }

    public void setOnDialKeyListener(DialpadKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are dropped, not queued.
        if (listener != null) {
            for (int[] key : KEYS) {
                // A linear search over the twelve rows; an id not in KEYS is ignored.
                if (key[0] == v.getId()) {
                    listener.onDialKey(key[1], key[2]);
                    return;
                }
            }
        }
    }
}
