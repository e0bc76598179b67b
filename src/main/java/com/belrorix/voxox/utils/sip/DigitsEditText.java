package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.voicepass.R;

/**
 * EditText for the dialpad digits. It switches between a digits mode and a
 * text mode and keeps the soft keyboard in line with the current mode.
 */
public class DigitsEditText extends EditText {
    /**
     * Null until the constructor's first setDigitsMode call. updateSoftKeyboard unboxes it, so
     * that method must not run before then.
     */
    private Boolean digitsMode = null;
    
    public DigitsEditText(Context context) {
        this(context, null);
    }

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN /*=16*/) {
            
            Log.d("DigitsEditText", "showSoftInputFocus disabled for JellyBean+");
        } 
        // Starts in digits mode without opening the keyboard, which also sets digitsMode so it is
        // non-null from here on.
        setDigitsMode(true, false);
    }

    /**
     * defStyleAttr is dropped, so this builds the same view as the two-argument constructor.
     */
    public DigitsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }
    
    /**
   * @param isDigitsMode true if digits only mode is activated
   * @param openSoftkeyboard true to show the soft keyboard when not in digits mode
   */
  public synchronized void setDigitsMode(boolean isDigitsMode, boolean openSoftkeyboard) {
      // Only reconfigure the input when the mode actually changes
      if(digitsMode == null || digitsMode.booleanValue() != isDigitsMode) {
          this.digitsMode = isDigitsMode;
          if(isDigitsMode) {
              // setRawInputType leaves the key listener and text transformation untouched, unlike
              // the setInputType call in the text branch.
              this.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
              // getDimension returns pixels, hence COMPLEX_UNIT_PX. Text mode below uses a fixed
              // 14sp instead.
              this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dialpad_digits_text_size));
          }else {
              this.setInputType(InputType.TYPE_CLASS_TEXT |
                      InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                      InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                      );
              this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
          }
      }
      
      
      // Runs even when the mode is unchanged, so repeated calls still open or hide the keyboard.
      updateSoftKeyboard(openSoftkeyboard);
  }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // When we gain focus, refresh the soft keyboard state.
            updateSoftKeyboard(false);
        } else {
            // When we lose focus, hide the IME.
            final InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive(this)) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the superclass handle the touch, then refresh the soft keyboard state.
        boolean consumedTouch = super.onTouchEvent(event);
        // Runs after the superclass has handled the tap, so digits mode hides any keyboard the tap
        // brought up.
        updateSoftKeyboard(false);
        return consumedTouch;
    }

    /**
     * Hides the IME in digits mode; otherwise shows it if requested.
     * @param openSoftkeyboard true to show the soft keyboard when not in digits mode
     */
    private void updateSoftKeyboard(boolean openSoftkeyboard) {
        final InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // In digits mode the keyboard is hidden whatever openSoftkeyboard says. Hiding is skipped
        // when this view is not the active input target.
        if(digitsMode.booleanValue()){
            if(imm.isActive(this)){
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }else if(openSoftkeyboard){
            // Text mode opens the keyboard only on request and never hides it here.
            imm.showSoftInput(this, 0);
        }
    }

/**
* Reports text changes as a single added or removed character and
* suppresses focus events.
*/
@Override
public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
  // Any net growth is announced as one character added at the end, and any net shrink as one
  // character removed from the end. For example, pasting "123" onto "45" reports 1 added at index
  // 2.
  if (event.getEventType() ==  AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
    int addedCount = event.getAddedCount();
    int removedCount = event.getRemovedCount();
    int previousLength = event.getBeforeText().length();

    if (addedCount > removedCount) {
        event.setRemovedCount(0);
        event.setAddedCount(1);
        event.setFromIndex(previousLength);
    } else if (removedCount > addedCount) {
        event.setRemovedCount(1);
        event.setAddedCount(0);
        event.setFromIndex(previousLength - 1);
    } else {
      return;  // No change in length, nothing to report
    }
  } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED)
    return;
  super.sendAccessibilityEventUnchecked(event);
}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass reapplies the keyboard rule, so digits mode keeps the keyboard hidden
        // after size changes.
        updateSoftKeyboard(false);
    }
}
