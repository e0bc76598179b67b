/*
 * Models an immutable group chat message on top of Message2, adding a group id, a numeric user id,
 * a second thread value and a GroupMessage payload that the constructor parses from the body.
 * Instances are made through the builders. The static fromJson2 and fromJsonWithTimestamp turn
 * incoming JSON into member messages or membership changes. The with… copy methods start a builder
 * from an existing message so its fields carry over before some are replaced. build() fills
 * defaults, applies a caller-supplied attachment to the payload and rejects incomplete messages,
 * while the payload accessors fall back to false, -1, null or an empty string when no payload was
 * parsed.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.util.Log;

import com.belrorix.voxox.internal.AccountManager;

import java.io.File;

/**
 * A message for a group.
 **/
public final class GroupMessage2 extends Message2 {

    /**
     * Required: build() throws when it is null. Both JSON factories fill it from the parsed
     * message's getMessageType().
     */
    private final String    groupId;
    /**
     * -2 marks a membership change with no sending user (see setUserIdUnknown); otherwise it is
     * the sender id from the JSON, which fromJsonWithTimestamp compares against the current
     * account.
     */
    private final int       userId;
    /**
     * Separate from the inherited base thread: only setThread2 sets it, and toString prints this
     * value, while buildPayload encodes getThread() instead.
     */
    private final String    thread3;
    /**
     * Not final because updatePayload replaces it after construction, from both build() and
     * copyWithAttachment; it may be null, which every payload accessor guards against.
     */
    private GroupMessage    payload;

    @Override
    public Message2 withStatusAndAttachment(MessageStatus status, RichMessageData attachment) {
        // Delegates to copyWithAttachment, so callers holding a plain Message2 also get the
        // re-encoded body.
        return copyWithAttachment(status, attachment);
    }

    @Override
    public Message2 withStatusAndTranslation(MessageStatus status, String translation) {
        return copyWithTranslation(status, translation);
    }

    private GroupMessage2(GroupMessageBaseBuilder<?> builder) {
        super(builder);
        this.groupId = builder.groupId;
        this.userId = builder.userId;
        this.thread3 = builder.threadId;
        // Parsed from the body of each new instance, so a body changed through a builder is
        // reflected in the new message's payload.
        this.payload = GroupMessage.fromJson(getBody());
    }

    public String getGroupId() {
        return this.groupId;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getThread3() {
        return this.thread3;
    }

    public GroupMessage getPayload() {
        return this.payload;
    }

    @Override
    public Message2 withStatus(MessageStatus status) {
        // The copy keeps the original's timestamp and expiry, so build() does not reset them. The
        // cast is needed because the raw GroupMessageBuilder's inherited setters return the erased
        // MessageBuilder type.
        return ((GroupMessageBuilder) new GroupMessageBuilder(this).setStatus(status)).build();
    }

    /**
     * Encodes this message's fields plus the new attachment, and makes that encoding the copy's
     * body.
     */
    public GroupMessage2 copyWithAttachment(MessageStatus status, RichMessageData attachment) {
        // Encoded from this message's group id, user id, body, base thread and expiry, before the
        // copy replaces its body with the result.
        String body = buildPayload(attachment);
        GroupMessage2 message = ((GroupMessageBuilder) new GroupMessageBuilder(this).setBody(body).setStatus(status).setAttachment(attachment)).build();
        // Runs after build(), so this withContent call, using the body encoded from the original
        // message, is the last update applied to the copy's payload.
        message.updatePayload(attachment, body);
        return message;
    }

    public GroupMessage2 copyWithTranslation(MessageStatus status, String translation) {
        // Only the translation and status change. The copied attachment is never null, so build()
        // also applies it to the copy's payload again.
        return ((GroupMessageBuilder) new GroupMessageBuilder(this).setTranslation(translation).setStatus(status)).build();
    }

    @Override
    public RichMessageData getAttachment() {
        // build() always sets an attachment, so this is never null for a built message; it is a
        // NONE-type attachment when the caller gave none.
        return super.getAttachment();
    }

    /**
     * Mirrors the membership-change test that the JSON factories use to pick their second branch;
     * it is false without a payload.
     */
    public boolean isFlagged() {
        return payload == null ? false : payload.isMembershipChange();
    }

    /**
     * Reads the payload's group-dissolved flag.
     */
    public boolean isAdmin() {
        return payload == null ? false : payload.isGroupDissolved();
    }

    /**
     * Reads the payload's member-added flag.
     */
    public boolean isInvited() {
        return payload == null ? false : payload.isMemberAdded();
    }

    /**
     * Reads the payload's member-removed flag.
     */
    public boolean hasConfirmed() {
        return payload == null ? false : payload.isMemberRemoved();
    }

    /**
     * Reads the payload's member-left flag.
     */
    public boolean isOptedOut() {
        return payload == null ? false : payload.isMemberLeft();
    }

    /**
     * Reads isMsg(), the same test that makes the factories build a member message.
     */
    public boolean isRemoved() {
        return payload == null ? false : payload.isMsg();
    }

    /**
     * The payload's nickname, or null without a payload.
     */
    public String getPayloadText() {
        return payload == null ? null : payload.getNickname();
    }

    /**
     * The payload's getFrom() value, with -1 standing for no payload.
     */
    public int getPayloadCode() {
        return payload == null ? -1 : payload.getFrom();
    }

    /**
     * Without a payload this returns an empty string, not the fallback; otherwise the payload's
     * describe() decides how the fallback is used.
     */
    public String getLocalizedText(String fallBack, Context context) {
        return payload == null ? "" : payload.describe(fallBack, context);
    }

    /**
     * Serializes the group id, user id, body, the given attachment, base thread and expiry into
     * one group JSON string, which both build() and copyWithAttachment use.
     */
    public String buildPayload(RichMessageData attachment) {
        return GroupMessage.buildJsonString(getGroupId(), getUserId(), getBody(), attachment, getThread(), getExpiry());
    }

    /**
     * Does nothing without a payload, so a message whose body gave no payload still has none after
     * an attachment is added.
     */
    private void updatePayload(RichMessageData attachment, String body) {
        if (payload != null) {
            payload = payload.withContent(attachment, body);
        }
    }

    @Override
    public String toString() {

        // Rich data is described only for LOCATION, IMAGE and VIDEO attachments; any other type,
        // including the default NONE, prints as null.
        StringBuffer buffer = new StringBuffer();

        String attachmentString = null;
        RichMessageData richData = getAttachment();

        if (richData != null) {
            if (richData.getType() == RichMessageData.RichMessageType.LOCATION) {
                attachmentString = richData.getType() + ": lat=" + richData.getLatitude()
                                                      + ", lon=" + richData.getLongitude()
                                                      + ", address=" + richData.getAddress();
            }
            else if (richData.getType() == RichMessageData.RichMessageType.IMAGE
                    || richData.getType() == RichMessageData.RichMessageType.VIDEO) {
                File thPath = richData.getThumbnailPath();
                File fPath = richData.getFilePath();
                attachmentString = richData.getType() + ": url=" + richData.getFileUrl()
                                                      + ", thumbnail url=" + richData.getThumbnailUrl()
                                                      + ", path=" + (thPath == null ? null : thPath.getAbsolutePath())
                                                      + ", thumbnail path=" + (fPath == null ? null : fPath.getAbsolutePath());
            }
        }

        buffer.append("{ {type : " + (getType() != null ? getType().toString() : "null") + "} ");
        buffer.append("{to groupId : " + getGroupId() + "} ");
        buffer.append("{from userId : " + getUserId() + "} ");
        buffer.append("{thread : " + getThread3() + "} ");
        buffer.append("{body : " + getBody() + "} ");
        buffer.append("{translate : " + getTranslation() + "} ");
        buffer.append("{creation time stamp local : " + getTimestamp() + "} ");
        buffer.append("{direction : " + (getDirection() != null ? getDirection().toString() : "null") + "} ");
        buffer.append("{rich data : " + (attachmentString == null ? "null" : attachmentString) + "} ");
        buffer.append("{status : " + (getStatus() != null ? getStatus().toString() : "null") + "} } ");

        return buffer.toString();
    }

    /**
     * Normalizes the JSON before parsing it. Only member messages and membership changes give a
     * result, and anything else, or input that does not parse, returns null.
     */
    public static GroupMessage2 fromJson2(String json) {
        // Because normalizing comes first, the stored body is the unescaped form, not the raw
        // input.
        String value = GroupMessage.toUnescapedJson(json);
        GroupMessage message = GroupMessage.fromJson(value);

        // In both branches the parsed getMessageType() becomes the group id. Only member messages
        // also take the message id as base thread and the parsed content as attachment; a null
        // content still ends up as a NONE attachment through build().
        if (message != null) {

            // A member's message (type MSG). No status or expiry is set here, so the status becomes
            // NEW and the expiry becomes the current time plus 2000 ms.
            if (message.isMsg()) {

                // build the message of a group member

                return ((GroupMessageBuilder) new GroupMessageBuilder()
                        .setThread(message.getMessageId())
                        .setDirection(Direction.INBOUND)
                        .setBody(value)
                        .setAttachment(message.getContent()))
                        .setGroupId(message.getMessageType())
                        .setUserId(message.getUserId())
                        .build();
            }

            // Membership changes (group dissolved, member added, removed or left) get user id -2 and
            // arrive already READ.
            if (message.isMembershipChange()) {

                // build the membership change

                return ((GroupMessageBuilder) ((GroupMessageBuilder) new GroupMessageBuilder()
                        .setDirection(Direction.INBOUND)
                        .setBody(value))
                        .setGroupId(message.getMessageType())
                        .setUserIdUnknown()
                        .setStatus(MessageStatus.READ))
                        .build();
            }

            // Any other parsed type is only logged at debug level and falls through to null.
            Log.d("GroupMessageMessage()", "fromJson(): unknown group message type: " + message.getGroupId());
        }

        return null;
    }

    /**
     * Parses a group message and sets its expiry. A member message sent by the current user
     * becomes an outbound, sent message.
     */
    public static GroupMessage2 fromJsonWithTimestamp(String json, long serverEpoch) {
        // Parses the same way as fromJson2, but stores serverEpoch as the expiry: a nonzero value
        // replaces Message2's two-second default, while 0 still gets it.
        String value = GroupMessage.toUnescapedJson(json);
        GroupMessage message = GroupMessage.fromJson(value);

        if (message != null) {

            if (message.isMsg()) {

                // build the message of a group member

                boolean isCurrent = AccountManager.INSTANCE.isCurrentUser(message.getUserId());
                // A message the current user sent is stored as their own sent message. Any other
                // is stored as inbound NEW.
                Direction direction = isCurrent ? Direction.OUTBOUND : Direction.INBOUND;
                MessageStatus status = isCurrent ? MessageStatus.SENT : MessageStatus.NEW;

                // Unlike fromJson2, the status is set explicitly, so build() keeps the SENT or NEW
                // chosen above.
                return ((GroupMessageBuilder) ((GroupMessageBuilder) new GroupMessageBuilder()
                        .setThread(message.getMessageId())
                        .setDirection(direction)
                        .setStatus(status)
                        .setBody(value))
                        .setGroupId(message.getMessageType())
                        .setUserId(message.getUserId())
                        .setAttachment(message.getContent())
                        .setExpiry(serverEpoch))
                        .build();
            }

            // Membership changes skip the current-user check: this branch always builds them as
            // inbound and READ.
            if (message.isMembershipChange()) {

                // build the membership change

                return ((GroupMessageBuilder) ((GroupMessageBuilder) new GroupMessageBuilder()
                        .setDirection(Direction.INBOUND)
                        .setBody(value))
                        .setGroupId(message.getMessageType())
                        .setUserIdUnknown()
                        .setStatus(MessageStatus.READ)
                        .setExpiry(serverEpoch))
                        .build();
            }

            Log.d("GroupMessageMessage()", "fromJson(): unknown group message type: " + message.getGroupId());
        }

        return null;
    }

    public static boolean isGroupMessageJson(String message) {

        // Unlike the factories, this parses the raw string without unescaping it first, so it
        // answers whether GroupMessage.fromJson accepts the input as given.
        GroupMessage groupMessage = GroupMessage.fromJson(message);

        if (groupMessage != null) {
            return groupMessage != null;
        }
        return false;
    }

    /**
     * Base class for all group message builders
     */
    public abstract static class GroupMessageBaseBuilder<T extends GroupMessageBaseBuilder<T>> extends MessageBuilder<T> {

        /**
         * These values are read directly by the GroupMessage2 constructor when build() creates the
         * instance.
         */
        private String  groupId;
        private int     userId;
        private String  threadId;
        private GroupMessage payload;

        protected GroupMessageBaseBuilder() {
        }

        public T setGroupId(String groupId) {
            this.groupId = groupId;
            return self();
        }

        public T setUserId(int userId) {
            this.userId = userId;
            return self();
        }

        /**
         * Fills the group-level thread returned by getThread3, which is distinct from the
         * inherited setThread used by the JSON factories.
         */
        public T setThread2(String thread) {
            this.threadId = thread;
            return self();
        }

        public T setPayload(GroupMessage payload) {
            this.payload = payload;
            return self();
        }

        /**
         * Updates userId to the default value for unknown
         */
        public T setUserIdUnknown() {
            return setUserId(-2);
        }

        /**
         * Order matters: attachment presence is recorded before the NONE default is filled in, so
         * a default attachment never touches the payload, and validation runs on the finished
         * instance.
         */
        public GroupMessage2 build() {

            boolean hasAttachment = attachment != null;

            // Forces GROUP_MESSAGE, overriding any type set earlier, for example by the copy
            // constructor.
            super.setType(MessageType.GROUP_MESSAGE);

            // Same default Message2's constructor would apply, but written into the builder before
            // construction.
            if (timestamp == 0) {
                super.setTimestamp(System.currentTimeMillis());
            }

            // Callers that set no status, like fromJson2's member branch, get NEW.
            if (status == null) {
                super.setStatus(MessageStatus.NEW);
            }

            // Every built message carries a non-null attachment, which Message2's has…() helpers
            // dereference.
            if (attachment == null) {
                super.setAttachment(new RichMessageData.RichMessageDataBuilder().setType(RichMessageData.RichMessageType.NONE).build());
            }

            GroupMessage2 message = new GroupMessage2(this);

            // Only a caller-supplied attachment is applied to the payload, encoded from the new
            // instance's own fields.
            if (hasAttachment) {
                String body = message.buildPayload(this.attachment);
                message.updatePayload(this.attachment, body);
            }

            // Direction must be INBOUND or OUTBOUND, and the group id and body must be present.
            // For example, a builder with a group id and body but no direction throws
            // IllegalStateException.
            if (message.getDirection() == null || message.getDirection() == Direction.ALL
                    || message.getGroupId() == null || message.getStatus() == null
                    || message.getBody() == null) {
                throw new IllegalStateException();
            }

            return message;
        }
    }

    /**
     * Extends the raw base type, so inherited setters return erased builder types, and chains need
     * casts back to GroupMessageBuilder as the factories and copies do.
     */
    @SuppressWarnings("rawtypes")
    public static class GroupMessageBuilder extends GroupMessageBaseBuilder {

        public GroupMessageBuilder() {
        }

        /**
         * Copies an existing message's base and group fields so the with… methods change only what
         * they set afterwards; the status and attachment are copied too, so build() skips their
         * defaults.
         */
        protected GroupMessageBuilder(GroupMessage2 message) {

            ((GroupMessageBuilder) asGroupBuilder().setType(message.getType())
                                                    .setSender(message.getSender())
                                                    .setRecipient(message.getRecipient())
                                                    .setThread(message.getThread())
                                                    .setTranslation(message.getTranslation())
                                                    .setBody(message.getBody())
                                                    .setDirection(message.getDirection())
                                                    .setPriority(message.getPriority())
                                                    .setTimestamp(message.getTimestamp())
                                                    .setExpiry(message.getExpiry())
                                                    .setStatus(message.getStatus())
                                                    .setAttachment(message.getAttachment()))
                                                    .setGroupId(message.getGroupId())
                                                    .setUserId(message.getUserId())
                                                    .setThread2(message.getThread3())
                                                    .setPayload(message.getPayload());
        }

        protected GroupMessageBuilder asGroupBuilder() {
            return this;
        }

        @Override
        public GroupMessage2 build() {
            return super.build();
        }

        /**
         * Returning this builder lets every inherited setter return the same instance for
         * chaining.
         */
        @Override
        protected MessageBuilder self() {
            return asGroupBuilder();
        }
    }
}
