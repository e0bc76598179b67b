/*
 * Builds the SMS code in SmsVerifyActivity.pinCode as the user types into four PIN fields, with
 * one watcher shared by all four. Each change first checks whether the focused field has just
 * become empty; if so, pinCode is rebuilt from the fields before it and focus steps back one
 * field. Otherwise the new text is appended according to pinCode's current length and focus moves
 * forward. The fourth piece of text sends the code through verifyCode.
 */
package com.belrorix.voxox.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class PinDigitWatcher implements TextWatcher {

    final SmsVerifyActivity smsVerifyActivity;

    PinDigitWatcher(SmsVerifyActivity smsVerifyActivity) {
        this.smsVerifyActivity = smsVerifyActivity;
    }

    /**
     * s is the whole text of the field that changed, not just the inserted characters.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The deletion checks come before the append checks, so erasing a digit never adds to
        // pinCode; emptying the first field clears pinCode completely.
        if (smsVerifyActivity.pinDigit1.isFocused() && smsVerifyActivity.pinDigit1.getText().toString().isEmpty())
            smsVerifyActivity.pinCode = "";
        else if (smsVerifyActivity.pinDigit2.isFocused() && smsVerifyActivity.pinDigit2.getText().toString().isEmpty()) {
            //reset
            smsVerifyActivity.pinCode = smsVerifyActivity.pinDigit1.getText().toString();
            smsVerifyActivity.pinDigit1.requestFocus();
        } else if (smsVerifyActivity.pinDigit3.isFocused() && smsVerifyActivity.pinDigit3.getText().toString().isEmpty()) {
            //reset
            smsVerifyActivity.pinCode = smsVerifyActivity.pinDigit1.getText().toString() + smsVerifyActivity.pinDigit2.getText().toString();
            smsVerifyActivity.pinDigit2.requestFocus();
        } else if (smsVerifyActivity.pinDigit4.isFocused() && smsVerifyActivity.pinDigit4.getText().toString().isEmpty()) {
            //reset
            smsVerifyActivity.pinCode = smsVerifyActivity.pinDigit1.getText().toString() +
                    smsVerifyActivity.pinDigit2.getText().toString() +
                    smsVerifyActivity.pinDigit3.getText().toString();
            smsVerifyActivity.pinDigit3.requestFocus();
        } else if (smsVerifyActivity.pinCode.length() == 0) {
            smsVerifyActivity.pinCode = s.toString();
            smsVerifyActivity.pinDigit2.requestFocus();
        } else if (smsVerifyActivity.pinCode.length() == 1) {
            smsVerifyActivity.pinCode += s.toString();
            smsVerifyActivity.pinDigit3.requestFocus();
        } else if (smsVerifyActivity.pinCode.length() == 2) {
            smsVerifyActivity.pinCode += s.toString();
            smsVerifyActivity.pinDigit4.requestFocus();
        } else if (smsVerifyActivity.pinCode.length() == 3) {
            smsVerifyActivity.pinCode += s.toString();
            smsVerifyActivity.verifyCode(smsVerifyActivity.pinCode);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }
}
