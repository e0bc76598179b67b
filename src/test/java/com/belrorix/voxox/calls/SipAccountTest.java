/*
 * Checks what SipManager writes to the SIP account provider and the call log, reading both back
 * through the content resolver. The first test follows one account from login, through
 * registration once the SIP service starts, to re-provisioning after new credentials land in the
 * session preferences. The second records two ended calls, then merges two server copies of one
 * call by uid.
 */
package com.belrorix.voxox.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.utils.sip.SipAccountStatus;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.api.SipProfile;
import com.csipsimple.api.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SIP account the app provisions from its session, and the call log it writes.
 */
@RunWith(RobolectricTestRunner.class)
public class SipAccountTest {

    private static String accountUri(Application app) {
        // Reads acc_id from SipProfile.a and asserts exactly one row, so a second account added by
        // re-provisioning fails the test.
        Cursor c = app.getContentResolver().query(SipProfile.a, new String[]{"acc_id"}, null, null, null);
        try {
            assertEquals("one account", 1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void accountIsProvisionedRegisteredAndRenewed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        assertEquals("<sip:15550001111@sip.service.example>", accountUri(app));
        int id = SipManager.INSTANCE.findAccountId(app);
        // The account exists right after login but isn't valid for calls until the SIP service has
        // started.
        assertFalse("not registered before the SIP service runs", SipAccountStatus.isAccountValidForCall2(app, id));
        Calls.start(Calls.sip(app));
        assertTrue(SipAccountStatus.isAccountValidForCall2(app, id));

        // new SIP credentials arrive with the data summary
        app.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).edit()
                .putString("params_1026", "sip2.service.example").putString("params_1025", "15550001111")
                .putString("params_1027", "new-secret").putString("params_1028", "sip2.service.example").commit();
        // commit wrote the new values synchronously; after the update the single account's URI
        // moves to the new host while the user part stays 15550001111.
        SipManager.INSTANCE.updateProfileIfChanged();
        assertEquals("<sip:15550001111@sip2.service.example>", accountUri(app));
    }

    @Test
    public void endedCallsAreLoggedAndServerHistoryMerged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calls.logIn(app);
        // An incoming call whose last status is 487, the SIP Request Terminated code, is logged as
        // missed.
        SipCallSession missed = new SipCallSession();
        missed.callId = 1;
        missed.incoming = true;
        missed.callState = 6;
        missed.lastStatusCode = 487;
        missed.remoteContact = "<sip:15557654321@sip.service.example>";
        SipManager.INSTANCE.recordCall(app, missed);
        // Built from the first session with only the status and reason codes set to 200, and
        // logged as an answered incoming call.
        SipCallSession answered = new SipCallSession(missed);
        answered.lastStatusCode = 200;
        answered.lastReasonCode = 200;
        SipManager.INSTANCE.recordCall(app, answered);
        // Ordering by _id ascending gives the rows in the order they were recorded.
        Cursor c = app.getContentResolver().query(f.a, new String[]{CallLog.Calls.TYPE, CallLog.Calls.NEW}, null, null, "_id ASC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(CallLog.Calls.MISSED_TYPE, c.getInt(0));
        // The missed call is flagged new, so it counts as unseen.
        assertEquals(1, c.getInt(1));
        c.moveToNext();
        assertEquals(CallLog.Calls.INCOMING_TYPE, c.getInt(0));
        c.close();

        SimpleCall fromServer = new SimpleCall.Builder().setTitle("15550001111").setSubtitle("15557654321").setUid("uid-9")
                .setIncoming(true).setMissed(true).setSeen(false).setUpdatedAt(0).build();
        // Two server copies share uid-9, first unseen then seen; the second must update the row,
        // not add one, and its seen state clears the new flag.
        SipManager.INSTANCE.updateCallLog(app, fromServer);
        SipManager.INSTANCE.updateCallLog(app, new SimpleCall.Builder().setTitle("15550001111").setSubtitle("15557654321")
                .setUid("uid-9").setIncoming(true).setMissed(true).setSeen(true).setUpdatedAt(0).build());
        c = app.getContentResolver().query(f.a, new String[]{CallLog.Calls.NEW}, "call_voxox_uid_text = ?", new String[]{"uid-9"}, null);
        assertEquals("merged into one row", 1, c.getCount());
        c.moveToFirst();
        assertEquals("seen on the server", 0, c.getInt(0));
        c.close();
    }
}
