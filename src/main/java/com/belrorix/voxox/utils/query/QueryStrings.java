/*
 * Holds the column lists for message, translation, contact and offnet rule rows, along with SQL
 * filters and two conversation queries. The status filters are built from enum ordinals, so stored
 * status integers follow the order of Message2.MessageStatus and GroupInfo.GroupStatus. One query
 * lists every message of a contact group; the other gives one row per conversation.
 */
package com.belrorix.voxox.utils.query;

import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.Message2;

public final class QueryStrings {
    /**
     * Cursor column indexes follow this order when the array is used as a projection.
     */
    public static final String[] MESSAGE_COLUMNS = new String[] {
            "_id",
            "direction",
            "type",
            "status",
            "from_did",
            "to_did",
            "from_jid",
            "to_jid",
            "to_group_id",
            "from_user_id",
            "body",
            "translated",
            "file_local",
            "thumbnail_local",
            "duration",
            "timestamp",
            "server_timestamp",
            "read",
            "delivered",
            "message_id" };
    /**
     * The trailing space lets the SQL that follows be appended directly. When this is appended
     * after "m.", only the status column gets the table prefix.
     */
    public static final String MESSAGE_NOT_DELETED_WHERE = "status != " + Message2.MessageStatus.DELETED.ordinal() + " ";
    public static final String[] MESSAGE_STATUS_COLUMNS = new String[] {
            "_id",
            "direction",
            "status"
    };
    public static final String[] TIMESTAMP_COLUMNS = new String[] {
            "server_timestamp"
    };
    public static final String[] TRANSLATION_COLUMNS = new String[] {
            "_id",
            "enabled",
            "user_language",
            "contact_language",
            "translate_message_direction",
            "phone_number",
            "jid",
            "contact_id"
    };
    public static final String[] CONTACT_COLUMNS = new String[] {
            "_id",
            "android_id",
            "cm_group",
            "name",
            "number",
            "display_number",
            "label",
            "xmpp_jid",
            "voxox_userid",
			"xmpp_status",
			"xmpp_presence",
            "xmpp_group",
            "is_voxox",
            "is_favorite"
    };
    public static final String[] OFFNET_RULE_COLUMNS = new String[] {
            "_id",
            "offnetNumber",
            "label",
            "enable",
            "priority",
            "timeout",
    };

    /**
     * Lists every non-deleted message of one cm_group, bound to the single ? parameter, oldest
     * first. A message matches a phone_number row by contact_did when it has one. Otherwise it
     * matches when the row's xmpp_jid appears anywhere in from_jid for direction 0, or in to_jid
     * for direction 1. GROUP BY m._id keeps one row per message when several rows of the group
     * match. pn.android_id is exposed as _id, so _id holds the contact's android id, not the
     * message id.
     */
    public static final String CONVERSATION_DETAIL_QUERY =
            "SELECT pn.android_id AS _id, " +
                    "pn.cm_group, " +
                    "pn.android_id, " +
                    "pn.number, " +
                    "pn.is_voxox, " +
                    "m._id, " +
                    "m.direction, " +
                    "m.type, " +
                    "m.body, " +
                    "m.status, " +
                    "m.translated, " +
                    "m.from_did, " +
                    "m.to_did, " +
                    "m.from_jid, " +
                    "m.to_jid, " +
                    "m.to_group_id, " +
                    "m.from_user_id, " +
                    "m.duration, " +
                    "m.file_local, " +
                    "m.thumbnail_local, " +
                    "m.timestamp, " +
                    "m.server_timestamp, " +
                    "m.delivered, " +
                    "m.read, " +
                    "m.message_id " +
                  "FROM message m " +
                    "LEFT JOIN phone_number pn   ON ( m.contact_did IS NOT NULL AND m.contact_did = pn.number ) " +
                                               "OR ( m.contact_did IS NULL     AND m.direction = 0 AND m.from_jid LIKE '%' || pn.xmpp_jid || '%' ) " +
                                               "OR ( m.contact_did IS NULL     AND m.direction = 1 AND m.to_jid   LIKE '%' || pn.xmpp_jid || '%' ) " +
                  "WHERE pn.cm_group = ?  " +
                          "AND m." + MESSAGE_NOT_DELETED_WHERE +
                  " GROUP BY m._id " +
                  "ORDER BY server_timestamp ASC ";;

    /**
     * Returns one row per conversation, most recently active first. Messages are grouped by
     * to_group_id when it is set, else by the phone row's cm_group, else by contact_did.
     * display_name joins the distinct names of all phone_number rows in the same cm_group and
     * replaces group_concat's comma separator with |||; for example, Ann and Bob give Ann|||Bob. A
     * comma inside a name is replaced too. Only non-deleted messages with a contact_did, a
     * positive cm_group or a positive from_user_id are kept.
     */
    public static final String CONVERSATION_LIST_QUERY =
                "SELECT pn._id, " +
                "pn.cm_group, " +
                "pn.android_id, " +
                "pn.number, " +
                "pn.xmpp_jid, " +
                "pn.display_number, " +
                "  " +
                "(SELECT replace(group_concat(distinct name) , \",\", \"|||\") " +
                "FROM phone_number pn2 " +
                "WHERE pn.cm_group = pn2.cm_group " +
                ") AS display_name , " +
                "m.server_timestamp, " +

                        "m.body, " +
                        "m.translated, " +
                        "m.direction, " +
                        "m.type, " +
                        "m.from_did, " +
                        "m.to_did, " +
                        "m.from_jid, " +
                        "m.to_jid, " +
                        "m.from_user_id, " +
                        "m.to_group_id, " +
                "g.name, " +
                "g.status " +
                "FROM message m " +
                "LEFT JOIN phone_number pn ON ( m.contact_did = pn.number ) " +
                "LEFT JOIN group_message_group g ON m.to_group_id = g.group_id  " +
                "WHERE ( m.contact_did IS NOT NULL OR pn.cm_group > 0 OR m.from_user_id > 0 )  " +
                "AND m." + MESSAGE_NOT_DELETED_WHERE +
                "GROUP BY CASE    " +
                "WHEN m.to_group_id IS NOT NULL THEN m.to_group_id    " +
                "WHEN pn.cm_group   IS NOT NULL THEN pn.cm_group    " +
                "WHEN pn.cm_group   IS     NULL THEN m.contact_did " +
                "END " +
                "ORDER BY MAX(m.server_timestamp) DESC ";

    /**
     * The leading and trailing spaces let this fragment sit between other SQL words. Like the
     * message filters, it depends on the enum ordinal.
     */
    public static final String ACTIVE_STATUS_WHERE = " status = " + GroupInfo.GroupStatus.ACTIVE.ordinal() + " ";
    public static final String NEW_STATUS_WHERE = "status = " + Message2.MessageStatus.NEW.ordinal() + " ";
}
