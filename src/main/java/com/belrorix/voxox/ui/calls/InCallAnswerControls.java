/*
 * Horizontal pair of answer and decline buttons bound to one SipCallSession. updateControls stores
 * the session and shows the view only while isRinging() holds. Clicks and the call and end-call
 * keys go through trigger, which checks isRinging() again before notifying the CallActionListener.
 */
package com.belrorix.voxox.ui.calls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.csipsimple.api.SipCallSession;
import com.voicepass.R;

/**
 * Answer and decline buttons, shown while the main call is an incoming call still ringing. Answer
 * sends action 2 and decline action 8 to the listener; the call and end-call keys do the same.
 */
public class InCallAnswerControls extends LinearLayout implements View.OnClickListener {

    /**
     * Kept so onClick can tell the answer button apart; any other click counts as decline.
     */
    private final Button answerButton;
    private CallActionListener listener;
    private SipCallSession call;

    public InCallAnswerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        answerButton = addButton(context, R.string.incall_answer);
        addButton(context, R.string.incall_decline);
        // Hidden until updateControls receives a ringing call.
        setVisibility(GONE);
    }

    private Button addButton(Context context, int text) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnTriggerListener(CallActionListener listener) {
        this.listener = listener;
    }

    /**
     * otherCallUp tells that another call is up; the buttons then act on this ringing one the same
     * way, the activity holding the other call when it answers.
     */
    public void updateControls(SipCallSession call, boolean otherCallUp) {
        this.call = call;
        setVisibility(isRinging() ? VISIBLE : GONE);
    }

    private boolean isRinging() {
        // A null call never counts as ringing.
        return call != null && call.f() && call.n();
    }

    private void trigger(int action) {
        // Checked again here, so a click or key press after the call stops ringing is dropped.
        if (listener != null && isRinging()) {
            // Only the action and the call are passed; the other arguments are always null, 0 or
            // false.
            listener.onCallAction(action, call, null, null, 0, false);
        }
    }

    @Override
    public void onClick(View v) {
        trigger(v == answerButton ? 2 : 8);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isRinging()) {
            // Returning false lets the key go on to other handlers.
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            trigger(2);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            trigger(8);
            return true;
        }
        return false;
    }
}
