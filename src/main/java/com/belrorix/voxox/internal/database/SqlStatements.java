/*
 * Holds every CREATE, DROP and DELETE string the database uses as fields of one enum constant, so
 * DatabaseHelper.onCreate and DatabaseMigration share a single definition of each table. onCreate
 * runs the create strings on a new file, and the migration steps pair drop and create strings to
 * rebuild tables in their current form. Each create uses IF NOT EXISTS and each drop uses IF
 * EXISTS, so either can run twice without error. Most tables declare a UNIQUE key with ON CONFLICT
 * REPLACE, so a repeated insert overwrites the earlier row.
 */
package com.belrorix.voxox.internal.database;

public enum SqlStatements {

    /**
     * This is the enum's only constant, so the fields form one shared set of strings, reached as
     * SqlStatements.INSTANCE.
     */
    INSTANCE;

    // Drop the legacy table
    public final String dropContactTable = "DROP TABLE IF EXISTS contact";

    // Single table for all communications, threaded by counterparty phone number
    public final String createMessageTable ="CREATE TABLE IF NOT EXISTS message ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "                 // pk
            + "thread_id INTEGER, "
            + "direction INTEGER DEFAULT 1, "
            + "type INTEGER, "
            + "from_did TEXT NULL, "                                    // my phone number
            + "to_did TEXT NULL, "                                      // remote phone number
            + "contact_did TEXT NULL, "                                 // remote phone number
            + "from_jid TEXT NULL, "                                    // my xmpp address
            + "to_jid TEXT NULL, "                                      // remote xmpp address
            + "to_group_id TEXT NULL, "                                 // if group message, then group id
            + "from_user_id INTEGER DEFAULT -1, "                       // if group message, remote user's numeric id
            + "status INTEGER, "
            + "read INTEGER, "
            + "delivered INTEGER, "
            + "body TEXT NULL, "                                        // message body
            + "translated TEXT NULL, "                                  // translated message body
            + "duration INTEGER, "                                      // duration of call
            + "timestamp INTEGER, "                                     // timestamp when message was sent/received
            + "server_timestamp INTEGER, "
            + "modified TEXT NULL, "
            + "iaccount TEXT NULL, "
            + "cname TEXT NULL, "                                       // display name
            + "inbound_lang TEXT NULL, "                                // inbound language code
            + "outbound_lang TEXT NULL, "                               // outbound language code
            + "file_local TEXT NULL, "                                  // local file name
            + "thumbnail_local TEXT NULL, "                             // local filename for thumbnail
            + "message_id TEXT NULL "                                   // unique id across the wire
            + ")";

    /**
     * Empties phone_number but keeps the table and its AUTOINCREMENT counter, so refilled rows get
     * new, higher _id values.
     */
    public final String clearPhoneNumbers = "DELETE FROM  phone_number";
    /**
     * phone_number holds one row per contact number; with UNIQUE (android_id, number) ON CONFLICT
     * REPLACE, a plain insert of an existing pair replaces the old row, while the INSERT OR IGNORE
     * in addAllContacts keeps the old row instead.
     */
    public final String dropPhoneNumberTable = "DROP TABLE IF EXISTS phone_number";
    // Single phone numbers, possibly with contacts, grouped by like-numbers
    public final String createPhoneNumberTable = "CREATE TABLE IF NOT EXISTS phone_number ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "android_id INTEGER DEFAULT -1, "
            + "voxox_userid INTEGER DEFAULT 0, "
            + "cm_group INTEGER DEFAULT -1, "
            + "group_id TEXT NULL, "
            + "name TEXT NULL, "
            + "number TEXT NULL, "
            + "display_number TEXT NULL, "
            + "label TEXT NULL, "
            + "is_voxox INTEGER DEFAULT 0, "
            + "is_favorite INTEGER DEFAULT 0, "
            + "is_blacklist INTEGER DEFAULT 0, "
            + "xmpp_jid TEXT NULL, "
            + "xmpp_group TEXT NULL, "
            + "xmpp_status INTEGER DEFAULT -1, "
            + "xmpp_presence TEXT DEFAULT Unknown, "
            + "xmpp_subscription TEXT NULL, "
            + "first_name TEXT NULL, "
            + "last_name TEXT NULL, "
            + "company_name TEXT NULL, "
            + " UNIQUE (android_id,number) ON CONFLICT REPLACE" + ");";

    /**
     * Paired with createTranslationTable when the migration rebuilds the table, which discards any
     * stored translation settings.
     */
    public final String dropTranslationTable = "DROP TABLE IF EXISTS translation";
    /**
     * One row per contact, number and jid; SQLite treats NULLs in a UNIQUE key as distinct, so two
     * rows with a null jid do not replace each other.
     */
    public final String createTranslationTable = "CREATE TABLE IF NOT EXISTS translation ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "enabled INTEGER DEFAULT 0, "
            + "contact_id INTEGER DEFAULT 0, "
            + "phone_number TEXT NULL, "
            + "jid TEXT NULL, "
            + "user_language TEXT NULL, "
            + "contact_language TEXT NULL, "
            + "translate_message_direction INTEGER, "
            + " UNIQUE (contact_id,phone_number,jid) ON CONFLICT REPLACE" + ");";

    /**
     * Has no UNIQUE key and no drop string, so every call adds a new row and no migration step
     * touches the table; incoming and seenbyuser start at 0.
     */
    public final String createRecentCallTable = "CREATE TABLE IF NOT EXISTS recent_call ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user TEXT NULL, "
            + "duration INTEGER, "
            + "timestamp INTEGER, "
            + "phone_number TEXT NULL, "
            + "incoming INTEGER default 0, "
            + "seenbyuser INTEGER default 0" + ");";

    /**
     * Dropped together with the member table when the migration rebuilds the group tables, so
     * groups and their members are cleared as a pair.
     */
    public final String dropGroupMessageGroupTable = "DROP TABLE IF EXISTS group_message_group";
    /**
     * Already includes status and last_color, so on a new or rebuilt table addColumnIfMissing
     * finds both and skips its ALTER; UNIQUE (group_id) means inserting a group again replaces its
     * row.
     */
    public final String createGroupMessageGroupTable = "CREATE TABLE IF NOT EXISTS group_message_group ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "group_id TEXT NULL, "
            + "name TEXT NULL, "
            + "status INTEGER DEFAULT 1, "
            + "last_color TEXT NULL, "              // added to schema in GM_COLOR_SUPPORT
            + "invite_type INTEGER DEFAULT 1, "
            + "announce_members INTEGER DEFAULT 1, "
            + "confirmation_code TEXT NULL, "
            + "avatar TEXT NULL, "
            + " UNIQUE (group_id) ON CONFLICT REPLACE" + ");";

    public final String dropGroupMessageMemberTable = "DROP TABLE IF EXISTS group_message_member";
    /**
     * One row per group and user pair, where a repeat replaces the old row; color is already in
     * this create string, so a new table needs no ALTER.
     */
    public final String createGroupMessageMemberTable = "CREATE TABLE IF NOT EXISTS group_message_member ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "group_id TEXT NULL, "
            + "user_id INTEGER, "
            + "color TEXT NULL, "
            + "member_id INTEGER DEFAULT 0, "
            + "referred_id INTEGER DEFAULT 0, "
            + "type_id INTEGER DEFAULT 0, "
            + "nickname TEXT NULL, "
            + "is_admin INTEGER DEFAULT 0, "
            + "is_invited INTEGER DEFAULT 0, "
            + "has_confirmed INTEGER DEFAULT 0, "
            + "opt_out INTEGER DEFAULT 0, "
            + "notify INTEGER DEFAULT 0, "
            + " UNIQUE (group_id,user_id) ON CONFLICT REPLACE" + ");";

    public final String dropFindMeNumberTable = "DROP TABLE IF EXISTS find_me_number";
    /**
     * Created only in onCreate; rows have no UNIQUE key, enable is stored as text, and an unset
     * timeout is 10 and an unset priority 0.
     */
    public final String createFindMeNumberTable = "CREATE TABLE IF NOT EXISTS find_me_number ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "enable TEXT NULL, "
            + "offnetNumber TEXT NULL, "
            + "label TEXT NULL, "
            + "priority INTEGER DEFAULT 0, "
            + "timeout INTEGER DEFAULT 10" + ");";

}
