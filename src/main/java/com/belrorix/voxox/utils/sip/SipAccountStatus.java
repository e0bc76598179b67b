/*
 * Looks up a SIP account's state by appending the account id to a profile URI and querying the
 * content resolver, then reports whether that state allows a call. isAccountValidForCall2 skips
 * the lookup for id -1 and logs the outcome either way.
 */
package com.belrorix.voxox.utils.sip;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.csipsimple.api.SipProfile;
import com.csipsimple.api.SipProfileState;

public class SipAccountStatus {

    /**
     * Check if the sip account is valid for a call based on its id
     *
     * @param accountId The profile/account id to check
     * @return true if the sip account is valid for a call
     */

    public static boolean isAccountValidForCall2(Context context, long accountId) {

        SipProfileState profileState = null;
        // An id of -1 is never queried, so it always yields false.
        if (accountId != -1) {
            profileState = loadProfileState(context, accountId);
        }

        if (profileState == null) {
            Log.e("SIPStatus", "isAccountValidForCall() : error, cannot retrieve account info for account id = " + accountId);
        } else {
            Log.w("SIPStatus", "isAccountValidForCall() : user account id = " + accountId + ", is active = " + profileState.e());
        }

        // Returns false when no state could be loaded; otherwise the loaded state's m() result
        // decides.
        return (profileState != null) ? profileState.m(): false;
    }

	private static SipProfileState loadProfileState(Context context, long accountId) {

        SipProfileState result = null;
		Uri uri = ContentUris.withAppendedId(SipProfile.d, accountId);
		Cursor accountStatusCursor = context.getContentResolver().query(uri, null, null, null, null);
		
		if (accountStatusCursor != null) {
			try {
				// Only the first row is used; an empty result or a failure while building the
				// state leaves result null, and a returned cursor is closed in every case.
				if (accountStatusCursor.getCount() > 0) {
					accountStatusCursor.moveToFirst();
					result = new SipProfileState(accountStatusCursor);
				}
			} catch (Exception e) {
				Log.e("SIPStatus", "Error on looping over sip profiles states", e);
			}

            finally {
				accountStatusCursor.close();
			}
		}

		return result;
	}
}
