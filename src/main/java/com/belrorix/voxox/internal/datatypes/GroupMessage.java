/*
 * Parses and produces the group-message JSON envelope, in which a "voxoxgroupmessage" object holds
 * groupId, messageType, body, messageId, timestamp and sender ids. fromJson reads incoming text
 * into an immutable GroupMessage through the Builder, whose build() rejects any instance whose
 * computed type is UNKNOWN. buildJsonString works the other way and always writes an "im"
 * envelope. The static type predicates and typeOf map wire strings to GroupMessageType, and the
 * instance helpers and describe read that type back. extractBody, toUnescapedJson and
 * unescapeSlashes rework raw envelope text without building an object.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;

import com.voicepass.R;

import com.belrorix.voxox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GroupMessage value object class used to decode and create group message json
 *
 */
public class GroupMessage {

    private String groupId;
    private String messageType;
    private String body;
    private String nickname;
    private String messageId;
    private long timestamp;
    private int userId;
    /**
     * For membership events this holds the id fromJson reads from "userId". userId holds the
     * sender for "im" and the "userId" value for dissolved groups. Whichever of the two fromJson
     * does not set stays -1.
     */
    private int from;
    private RichMessageData content;
    private GroupMessageType type;

    private GroupMessage(Builder b) {
        this.groupId = b.groupId;
        this.messageType = b.messageType;
        this.body = b.body;
        this.nickname = b.nickname;
        this.messageId = b.messageId;
        this.timestamp = b.timestamp;
        this.userId = b.userId;
        this.from = b.from;
        this.content = b.content;
        // always determine type before returning this object
        this.type = typeOf(this.groupId);
    }

    /**
     * Copies every field through the Builder and replaces content and body; the copy goes through
     * build() again, so it can throw IllegalStateException.
     */
    public GroupMessage withContent(RichMessageData data, String json) {
        return new Builder(this)
                .setContent(data)
                .setBody(json)
                .build();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getBody() {
        return body;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUserId() {
        return userId;
    }

    public int getFrom() {
        return from;
    }

    public RichMessageData getContent() {
        return content;
    }

    public GroupMessageType getType() {
        return type;
    }

    boolean isGroupDissolved() {
        return getType() == GroupMessageType.GROUP_DISSOLVED;
    }

    boolean isMemberAdded() {
        return getType() == GroupMessageType.MEMBER_ADDED;
    }

    boolean isMemberRemoved() {
        return getType() == GroupMessageType.MEMBER_REMOVED;
    }

    boolean isMemberLeft() {
        return getType() == GroupMessageType.MEMBER_LEFT;
    }

    boolean isMsg() {
        return getType() == GroupMessageType.MSG;
    }

    boolean isUnknown() {
        return getType() == GroupMessageType.UNKNOWN;
    }

    boolean isKnown() {
        return !isUnknown();
    }

    /**
     * True for the four membership-style types; MSG and UNKNOWN give false.
     */
    boolean isMembershipChange() {
        return isGroupDissolved()
                || isMemberAdded()
                || isMemberRemoved()
                || isMemberLeft();
    }

    static boolean isGroupDissolvedType(String type) {
        return "groupdissolved".equals(type);
    }

    static boolean isMemberAddedType(String type) {
        return "newmember".equals(type);
    }

    static boolean isMemberRemovedType(String type) {
        return "memberremoved".equals(type);
    }

    static boolean isMemberLeftType(String type) {
        return "memberleft".equals(type);
    }

    static boolean isImType(String type) {
        return "im".equals(type);
    }

    /**
     * Checks run in order and the first match wins. null or any unlisted string maps to UNKNOWN,
     * since equals on a literal tolerates null, and GROUP_CREATE is never produced.
     */
    static GroupMessageType typeOf(String type) {
        return isImType(type)
                ? GroupMessageType.MSG
                : isMemberAddedType(type)
                ? GroupMessageType.MEMBER_ADDED
                : isMemberRemovedType(type)
                ? GroupMessageType.MEMBER_REMOVED
                : isMemberLeftType(type)
                ? GroupMessageType.MEMBER_LEFT
                : isGroupDissolvedType(type)
                ? GroupMessageType.GROUP_DISSOLVED
                : GroupMessageType.UNKNOWN;
    }

    /**
     * Picks a format string only for the four membership types and puts nickname into it. MSG and
     * UNKNOWN leave rid at -1, so the result is an empty string and ctx is not used.
     */
    public String describe(String nickname, Context ctx) {
        String res = "";
        int rid = -1;
        if (isGroupDissolved()) {
            rid = R.string.info_gm_group_dissolved;
        } else if (isMemberAdded()) {
            rid = R.string.info_gm_member_added;
        } else if (isMemberRemoved()) {
            rid = R.string.info_gm_member_removed;
        } else if (isMemberLeft()) {
            rid = R.string.info_gm_member_left;
        }
        if (rid > 0) res = String.format(ctx.getString(rid), nickname);
        return res;
    }

    /**
     * Returns null when json is null, lacks the marker key, has no payload object, fails to
     * parse, or has a message type that is not known.
     */
    public static GroupMessage fromJson(String json) {
        GroupMessage res = null;
        // do a preliminary validation
        if (json != null && json.contains("voxoxgroupmessage")) {
            try {
                JSONObject root = new JSONObject(json);
                JSONObject payload;
                String groupId;
                String messageType;
                String body;
                String nickname;
                String messageId;
                long timestamp;
                // -1 marks an id that this message type does not carry.
                int userId = -1;
                int from = -1;
                if ((payload = root.optJSONObject("voxoxgroupmessage")) != null) {
                    // optString gives an empty string for a missing key instead of throwing, so
                    // absent fields become empty values rather than errors.
                    messageType = payload.optString("messageType");
                    groupId = payload.optString("groupId");
                    body = payload.optString("body");
                    nickname = payload.optString("nickname");
                    messageId = payload.optString("messageId");
                    // The wire timestamp is a formatted string; AppUtils.parseTimestamp turns it
                    // into the long kept on the object, while buildPayload writes it with
                    // AppUtils.formatTimestampPacific.
                    timestamp = AppUtils.parseTimestamp(payload.optString("timestamp"));
                    // The body is also passed to RichMessageData.fromJson, so an attachment sent
                    // as JSON becomes the message content.
                    RichMessageData data = RichMessageData.fromJson(body);

                    if (isImType(messageType)) {
                        // Ids arrive as strings, and Integer.parseInt throws NumberFormatException
                        // for an empty or non-numeric value.
                        userId = Integer.parseInt(payload.optString("from"));
                    } else if (isGroupDissolvedType(messageType)) { // who dissolved the group?
                        userId = Integer.parseInt(payload.optString("userId"));
                    } else if (isMemberRemovedType(messageType)) { // who was removed?
                        from = Integer.parseInt(payload.optString("userId"));
                    } else if (isMemberAddedType(messageType)) {   // who was added?
                        from = Integer.parseInt(payload.optString("userId"));
                    } else if (isMemberLeftType(messageType)) { // who left?
                        from = Integer.parseInt(payload.optString("userId"));
                    }

                    // build throws IllegalStateException for an unknown type, caught below like a
                    // parse failure.
                    res = new Builder()
                            .setGroupId(messageType)
                            .setMessageType(groupId)
                            .setBody(body)
                            .setNickname(nickname)
                            .setMessageId(messageId)
                            .setUserId(userId)
                            .setFrom(from)
                            .setContent(data)
                            .setType(typeOf(messageType))
                            .setTimestamp(timestamp)
                            .build();
                }
            } catch (JSONException | IllegalStateException ex) {
                // Failures are only printed, which leaves res null for the caller.
                ex.printStackTrace();
            }
        }
        return res;
    }

    public static String extractBody(String json, boolean unescape) {
        // Starts as the input, so null, non-envelope text or unparsable JSON comes back unchanged.
        String res = json;
        // do a preliminary validation
        if (json != null && json.contains("voxoxgroupmessage")) {
            try {
                JSONObject root = new JSONObject(json);
                JSONObject payload;
                if ((payload = root.optJSONObject("voxoxgroupmessage")) != null) {
                    res = payload.optString("body");
                    if (unescape)
                        res = unescapeSlashes(res);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Re-serializes the given group message json with unescaped slashes
     *
     * @param json
     * @return
     */
    public static String toUnescapedJson(String json) {
        // Same fallback as extractBody: null, non-envelope or unparsable input is returned as
        // given.
        String res = json;
        if (json != null && json.contains("voxoxgroupmessage")) {
            try {
                JSONObject root = new JSONObject(json);
                // Android's org.json escapes forward slashes as "\/" when serializing, so the
                // output goes through unescapeSlashes to keep URLs readable.
                if (root != null) res = unescapeSlashes(root.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }

    // wraps the message body or rich message content into a group message JSON object
    public static String buildJsonString(String groupId, int userId, String messageBody, RichMessageData data, String messageId, long timestamp) {
        // After slashes are unescaped, each two-character backslash-n sequence that JSON
        // serialization makes for a newline becomes a real newline again. So a body of "a",
        // newline, "b" shows on two lines in the returned text.
        return unescapeSlashes(buildPayload(groupId, userId, messageBody, data, messageId, timestamp).toString()).replace("\\n", "\n");
    }

    private static JSONObject buildPayload(String groupId, int userId, String messageBody, RichMessageData data, String messageId, long timestamp) {
        JSONObject root = new JSONObject();
        try {
            // data must be non-null because isNone() is called on it; any rich content replaces
            // messageBody with its JSON form.
            String tmpMsg = !data.isNone() ? data.toJsonString() : messageBody;
            String tmpTimestamp = AppUtils.formatTimestampPacific(timestamp);
            JSONObject payload = new JSONObject();
            payload.put("groupId", groupId);
            // Outgoing envelopes are always "im", with the sender under "from", the key fromJson
            // reads for that type; nickname is not written.
            payload.put("messageType", "im");
            payload.put("from", userId);
            payload.put("body", tmpMsg);
            payload.put("messageId", messageId);
            payload.put("timestamp", tmpTimestamp);
            root.put("voxoxgroupmessage", payload);
        } catch (JSONException ex) {
            // On a JSONException the partly filled root, possibly empty, is returned.
            ex.printStackTrace();
        }
        return root;
    }

    public static String unescapeSlashes(String json) {
        // Only the backslash-slash sequence changes; json must be non-null or the replace call
        // throws NullPointerException.
        return json.replace("\\/", "/");
    }

    private enum GroupMessageType {
        UNKNOWN, MSG, GROUP_CREATE, GROUP_DISSOLVED, MEMBER_ADDED, MEMBER_REMOVED, MEMBER_LEFT
    }

    public static class Builder {
        private String groupId;
        private String messageType;
        private String body;
        private String nickname;
        private String messageId;
        private long timestamp;
        private int userId;
        private int from;
        private RichMessageData content;
        private GroupMessageType type;

        protected Builder self() {
            return this;
        }

        public Builder() {
        }


        /**
         * Copy constructor used by withContent; every field, including the stored type, is carried
         * over.
         */
        protected Builder(GroupMessage m) {
            self()
                    .setGroupId(m.getGroupId())
                    .setMessageType(m.getMessageType())
                    .setBody(m.getBody())
                    .setNickname(m.getNickname())
                    .setMessageId(m.getMessageId())
                    .setUserId(m.getUserId())
                    .setFrom(m.getFrom())
                    .setContent(m.getContent())
                    .setType(m.getType())
                    .setTimestamp(m.getTimestamp());
        }

        public Builder setGroupId(String id) {
            this.groupId = id;
            return this;
        }

        public Builder setMessageType(String type) {
            this.messageType = type;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setMessageId(String id) {
            this.messageId = id;
            return this;
        }

        public Builder setTimestamp(long ts) {
            this.timestamp = ts;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setFrom(int from) {
            this.from = from;
            return this;
        }

        public Builder setContent(RichMessageData data) {
            this.content = data;
            return this;
        }

        /**
         * The GroupMessage constructor does not read this value; it derives the type itself.
         */
        public Builder setType(GroupMessageType t) {
            this.type = t;
            return this;
        }

        public GroupMessage build() {
            GroupMessage gm = new GroupMessage(this);
            // An UNKNOWN type makes build throw IllegalStateException with no message, which
            // fromJson catches and turns into a null result.
            if (!gm.isKnown()) throw new IllegalStateException();
            return gm;
        }
    }
}
