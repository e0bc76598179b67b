/*
 * EditText whose onKeyPreIme, which runs before the input method sees a key, returns false for the
 * back key's release so it is not handled here. Every other key event is passed to
 * dispatchKeyEvent, and its result is returned.
 */
package com.belrorix.voxox.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** A solution to "back" button press releated to search keyboard usages */
public class SearchEditText extends EditText {

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // back button released
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

}
