/*
 * Turns a numeric presence status and an optional custom status into display text from string
 * resources. getPresenceTextOrEmpty screens out low status values. resolvePresenceText chooses
 * between the custom text and the mapped text. getPresenceText holds the mapping from numbers to
 * text.
 */
package com.belrorix.voxox.utils.query;

import android.content.Context;

import com.voicepass.R;

public final class StatusTexts {
    public static final class NullHolder {
        public static final String value = null;
    }

    public static final class PresenceFormatter {

        /**
         * 1 maps to available, 2 to do-not-disturb, and 3 and 4 share the away text. Any other
         * value, including 0 and negatives, gives offline.
         */
        public static final String getPresenceText(Context context, int status) {
            if (status == 1) return context.getString(R.string.info_user_status_available);
            else if (status == 2) return context.getString(R.string.info_user_msg_dnd);
            else if (status == 3) return context.getString(R.string.info_user_msg_away);
            else if (status == 4) return context.getString(R.string.info_user_msg_away);
            else return context.getString(R.string.info_user_msg_offline);
        }

        /**
         * Custom text takes priority over the status number, except for the exact, case-sensitive
         * string "Unknown", which gives the offline text through status 0.
         */
        public static final String resolvePresenceText(Context context, int status, String customStatus) {
            String res;
            if (customStatus == null) res = getPresenceText(context, status);
            else {
                if (customStatus.equals("Unknown"))
                    res = getPresenceText(context, 0);
                else
                    res = customStatus;
            }
            return res;
        }

        public static final String getPresenceTextOrEmpty(Context context, int status, String customStatus) {
            // Statuses below 1 return an empty string even when customStatus is set. For example,
            // status 0 with "Busy" gives "", while status 3 with null gives the away text.
            if (1 > status) return "";
            else return resolvePresenceText(context, status, customStatus);
        }
    }
}
