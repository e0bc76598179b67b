/*
 * Turns a getCallHistory reply into a list of SimpleCall records held by an AdListModel. Child
 * tags fill per-call fields. Each tag whose name contains "key_" builds one SimpleCall from those
 * fields and appends it to calls, and the getCallHistory root tag gives the list to the model.
 * Fields are not reset between records, so a call missing a tag carries the previous call's value.
 */
package com.belrorix.voxox.xml.handler;

import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.api.response.AdListModel;
import com.belrorix.voxox.internal.datatypes.SimpleCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser implementation for {@code getCallHistory} response.
 */
public final class GetCallHistoryResponseParser extends ResponseParser<AdListModel> {
    private static final String TAG = "GetCallHistoryResponseParser";

    private final List<SimpleCall> calls = new ArrayList<>();

    private long duration;
    private long startEpoch;

    private boolean missed;
    private boolean seen;
    private boolean blocked;
    private boolean outbound;

    private String uid;
    private String to;
    private String from;
    private String toName;

    @Override
    protected void createModel() {
        model = new AdListModel();
    }

    @Override
    public boolean handleTag(String localName) {
        boolean handled = super.handleTag(localName);

        if (!handled) {
            if ("getCallHistory".equalsIgnoreCase(localName)) {
                model.setAds(calls);

                handled = true;
            } else if (handleField(localName)) {
                handled = true;
            } else {
                handled = false;
                // Unknown tags are logged at warning level and reported back as not handled.
                Log.w(
                        TAG, "setValues() : Node not handled: " + localName);
            }

            clearText();
        }

        return handled;
    }

    private boolean handleField(String localName) {
        boolean handled = true;

        // The match is case-sensitive, so "key_5" builds a record but "KEY_5" does not.
        if (localName.contains("key_")) {
            final SimpleCall simpleCall = buildCallRecord();
            calls.add(simpleCall);
        } else if (
                "blocked".equalsIgnoreCase(localName)) {
            // Any text other than "0" counts as blocked, including empty text: "0" gives false,
            // while "1", "2" or "" give true.
            blocked = !("0".equalsIgnoreCase(text.toString()));
        } else if (
                "callTime".equalsIgnoreCase(localName) || // This is never used
                        "companyId".equalsIgnoreCase(localName) || // This is never used
                        "companyUserId".equalsIgnoreCase(localName) || // This is never used
                        "dialedNumber".equalsIgnoreCase(localName) || // This is never used
                        "stopEpoch".equalsIgnoreCase(localName)) // This is never used
        {
            // IGNORE
        } else if ("duration".equalsIgnoreCase(localName)) {
            // Empty text means 0, as for startEpoch.
            final String value = text.toString();
            duration = TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
        } else if ("from".equalsIgnoreCase(localName)) {
            from = text.toString();
        } else if ("missed".equalsIgnoreCase(localName)) {
            // Only the exact text "1" sets missed and seen; "true" or "" leave them false.
            missed = ("1".equalsIgnoreCase(text.toString()));
        } else if ("outbound".equalsIgnoreCase(localName)) {
            // outbound holds true for any text except "1": "0" or "" give true, and "1" gives
            // false. This value is what setIncoming receives.
            outbound = !("1".equalsIgnoreCase(text.toString()));
        } else if ("seen".equalsIgnoreCase(localName)) {
            seen = ("1".equalsIgnoreCase(text.toString()));
        } else if ("startEpoch".equalsIgnoreCase(localName)) {
            final String value = text.toString();
            if (TextUtils.isEmpty(value)) {
                startEpoch = 0;
            } else {
                // Long.parseLong throws NumberFormatException on non-numeric text such as "12.5".
                startEpoch = Long.parseLong(value);
            }
        } else if ("to".equalsIgnoreCase(localName)) {
            to = text.toString();
        } else if ("toName".equalsIgnoreCase(localName)) {
            toName = text.toString();
        } else if ("uid".equalsIgnoreCase(localName)) {
            uid = text.toString();
        } else if ("Vxclient23".equalsIgnoreCase(localName)) {
            // IGNORE
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * to becomes the title, from the subtitle, startEpoch the creation time and duration the
     * updated-at value; the other fields map by name.
     */
    private SimpleCall buildCallRecord() {
        return new SimpleCall.Builder()
                .setUid(uid)
                .setTitle(to)
                .setSubtitle(from)
                .setIncoming(outbound)
                .setCreatedAt(startEpoch)
                .setMissed(missed)
                .setSeen(seen)
                .setUpdatedAt(duration)
                .setBlocked(blocked)
                // Build the Model
                .build();
    }
}
