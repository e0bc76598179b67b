/*
 * Holds the immutable fields shared by all message kinds and converts between its enums and the
 * codes, ordinals and localized labels used for them. Subclasses are built through a self-typed
 * MessageBuilder whose values the protected constructor copies, filling a NEW status, a current
 * timestamp and an expiry two seconds ahead when they were left unset. The abstract with… methods
 * make changes copy-based: a new status, attachment or translation yields a new instance. Several
 * static helpers depend on the declaration order of the enums, since they compare against or index
 * by ordinal.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrorix.voxox.utils.AppUtils;
import com.voicepass.R;

/**
 * Base class for all message types (chat, groupmessage, sms, vmail, fax)
 * */
public abstract class Message2 {

    private final MessageType type;
    private final String sender;
    private final String recipient;
    private final String body;
    private final String translation;
    private final String thread;
    private final Direction direction;
    private final int priority;
    private final MessageStatus status;
    private final long expiry;
    private final long timestamp;
    private final RichMessageData attachment;
    /**
     * Unlike timestamp, it has no default and stays 0 unless the builder sets it.
     */
    private final long deliveryTime;

    /**
     * The type of message.
     */
    public MessageType getType() {
        return type;
    }

    /**
     * Message sender id
     */
    public String getSender() {
        return sender;
    }

    /**
     * Message recipient id
     */
    public String getRecipient() {
        return recipient;
    }

    /**
     * Message body
     */
    public String getBody() {
        return body;
    }

    public String getDisplayBody() {
        // A group message's body holds group JSON, so the shown text is extracted through
        // GroupMessage.extractBody; other types show the body as is.
        return isGroupMessage() ? GroupMessage.extractBody(getBody(), true) : getBody();
    }

    /**
     * Translated Body
     */
    public String getTranslation() {
        return translation;
    }

    public String getThread() {
        return thread;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getPriority() {
        return priority;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public boolean isNew() {
        // Compares by identity, so a null status reads as not new.
        return MessageStatus.NEW == status;
    }

    public long getExpiry() {
        return expiry;
    }

    /**
     * The message creation time.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     *
     * @return rich multimedia data
     */
    public RichMessageData getAttachment() {
        return attachment;
    }

    /**
     * The time at which the message was actually delivered.
     */
    public long getDeliveryTime() {
        return deliveryTime;
    }

    public boolean isInbound() {
        return this.direction == Direction.INBOUND;
    }

    public boolean isOutbound() {
        // Neither this nor isInbound is true for an ALL or null direction.
        return this.direction == Direction.OUTBOUND;
    }

    public boolean isChat() {
        return MessageType.CHAT == this.type;
    }

    public boolean isSms() {
        return MessageType.SMS == this.type;
    }

    public boolean isGroupMessage() {
        return MessageType.GROUP_MESSAGE == this.type;
    }

    public boolean hasLocation() {
        // Assumes a non-null attachment, which GroupMessage2's build() always supplies; a null
        // attachment throws NullPointerException here and in the helpers below.
        return this.getAttachment().isLocation();
    }

    public boolean hasImage() {
        return this.getAttachment().isImage();
    }

    public boolean hasVideo() {
        return this.getAttachment().isVideo();
    }

    public boolean hasThumbnail() {
        return this.getAttachment().isContact();
    }

    public boolean hasPath() {
        return this.getAttachment().isPdf();
    }

    /**
     * Voice mails and recordings are treated the same way
     */
    public boolean isVoicemailOrRecording() {

        return MessageType.VOICEMAIL == this.type
                || MessageType.RECORDCALLS == this.type;
    }

    public boolean isVoicemail() {
        return MessageType.VOICEMAIL == this.type;
    }

    public boolean isFax() {
        return MessageType.FAX == this.type;
    }

    public String getDisplayAddress() {
        // Shows the other party: the sender for inbound messages, and the recipient for outbound,
        // ALL or null direction.
        return isInbound() ? getSender() : getRecipient();
    }

    /**
     * #################  STATIC HELPERS  #################
     */

    public static boolean isGroupType(MessageType type) {
        return type == MessageType.GROUP_MESSAGE;
    }

    public static boolean isOutboundDirection(Direction direction) {
        return direction== Direction.OUTBOUND;
    }

    public static boolean isInboundDirection(Direction direction) {
        return direction== Direction.INBOUND;
    }

    public static boolean isOutboundIndex(int index) {
        // Indexes Direction.values(), where 0 is INBOUND, 1 is OUTBOUND and 2 is ALL, so
        // isOutboundIndex(1) is true. Any other index throws ArrayIndexOutOfBoundsException, here
        // and in isInboundIndex.
        return isOutboundDirection(Direction.values()[index]);
    }

    public static boolean isInboundIndex(int index) {
        return isInboundDirection(Direction.values()[index]);
    }

    /**
     * Accepts only "1" to "5". A null or any other code throws IllegalStateException; ALL and
     * UNKNOWN have no code, and GROUP_MESSAGE is never returned.
     */
    public static MessageType typeFromCode(String typeCode) {

        MessageType type;

        if ("1".equals(typeCode)) {
            type = MessageType.VOICEMAIL;
        } else if ("2".equals(typeCode)) {
            type = MessageType.FAX;
        } else if ("3".equals(typeCode)) {
            type = MessageType.RECORDCALLS;
        } else if ("4".equals(typeCode)) {
            type = MessageType.SMS;
        } else if ("5".equals(typeCode)) {
            type = MessageType.CHAT;
        } else {
            throw new IllegalStateException();
        }

        return type;
    }

    /**
     * The inverse of typeFromCode, and it throws for types that have no code. Group messages come
     * from the server's history as chats, so they share the chat code.
     */
    public static String typeToCode(MessageType messageType) {

        String type;

        if (messageType == MessageType.CHAT || messageType == MessageType.GROUP_MESSAGE) {
            type = "5";
        } else if (messageType == MessageType.SMS) {
            type = "4";
        } else if (messageType == MessageType.VOICEMAIL) {
            type = "1";
        } else if (messageType == MessageType.FAX) {
            type = "2";
        } else if (messageType == MessageType.RECORDCALLS) {
            type = "3";
        } else {
            throw new IllegalStateException();
        }

        return type;
    }

    /**
     * Only NEW, READ, ARCHIVED and DELETED have codes ("1", "2", "3", "4"); every other status,
     * and null, maps to "-1".
     */
    public static String statusToCode(MessageStatus messageStatus) {

        String status = "-1";

        if (messageStatus == MessageStatus.READ) {
            status = "2";
        } else if (messageStatus == MessageStatus.NEW) {
            status = "1";
        } else if (messageStatus == MessageStatus.ARCHIVED) {
            status = "3";
        } else if (messageStatus == MessageStatus.DELETED) {
            status = "4";
        }

        return status;
    }

    /**
     * Matches the number against enum ordinals, so 5 gives the sent label. NEW gets the fixed text
     * "New" rather than a resource, RETRY shares the failed label, and ordinals with no branch,
     * such as 15 for ARCHIVED, get the unknown label.
     */
    public static String statusLabel(Context context, long status) {

        String label = "New";

        if (MessageStatus.NEW.ordinal() == status) {
            label = "New";
        } else if (MessageStatus.READ.ordinal() == status) {
            label = context.getString(R.string.message_read_status);
        } else if (MessageStatus.PENDING.ordinal() == status) {
            label = context.getString(R.string.message_pending_status);
        } else if (MessageStatus.PENDING_WIFI.ordinal() == status) {
            label = context.getString(R.string.message_pendingw_status);
        } else if (MessageStatus.INTRANSITION.ordinal() == status) {
            label = context.getString(R.string.message_sending_status);
        } else if (MessageStatus.SENT.ordinal() == status) {
            label = context.getString(R.string.message_sent_status);
        } else if (MessageStatus.DELIVERED.ordinal() == status) {
            label = context.getString(R.string.message_delivered_status);
        } else if (MessageStatus.FAILED.ordinal() == status) {
            label = context.getString(R.string.message_failed_status);
        } else if (MessageStatus.RETRY.ordinal() == status) {
            label = context.getString(R.string.message_failed_status);
        } else if (MessageStatus.UPLOADING.ordinal() == status) {
            label = context.getString(R.string.message_uploading_status);
        } else if (MessageStatus.DELETED.ordinal() == status) {
            label = context.getString(R.string.message_deleted_status);
        } else {
            label = context.getString(R.string.message_unknown_status);
        }

        return label;
    }

    /**
     * null and UNKNOWN both fall through to the not-available label.
     */
    public static String typeLabel(Context context, MessageType messageType) {

        String label;

        if (MessageType.SMS == messageType) {
            label = context.getString(R.string.info_msg_type_sms);
        } else if (MessageType.ALL == messageType) {
            label = context.getString(R.string.info_msg_type_all);
        } else if (MessageType.CHAT == messageType) {
            label = context.getString(R.string.info_msg_type_chat);
        } else if (MessageType.GROUP_MESSAGE == messageType) {
            label = context.getString(R.string.info_msg_type_group_message);
        } else if (MessageType.FAX == messageType) {
            label = context.getString(R.string.info_msg_type_fax);
        } else if (MessageType.RECORDCALLS == messageType) {
            label = context.getString(R.string.info_msg_type_recording);
        } else if (MessageType.VOICEMAIL == messageType) {
            label = context.getString(R.string.info_msg_type_voicemail);
        } else {
            label = context.getString(R.string.info_msg_na);
        }

        return label;
    }

    /**
     * Maps ordinals 0 to 7 back onto MessageType. UNKNOWN (6) has no branch of its own but still
     * results from the fallback, as does any out-of-range value such as -1 or 8.
     */
    public static MessageType typeFromOrdinal(int ordinal) {

        MessageType type;

        if (MessageType.ALL.ordinal() == ordinal) {
            type = MessageType.ALL;
        } else if (MessageType.SMS.ordinal() == ordinal) {
            type = MessageType.SMS;
        } else if (MessageType.CHAT.ordinal() == ordinal) {
            type = MessageType.CHAT;
        } else if (MessageType.GROUP_MESSAGE.ordinal() == ordinal) {
            type = MessageType.GROUP_MESSAGE;
        } else if (MessageType.FAX.ordinal() == ordinal) {
            type = MessageType.FAX;
        } else if (MessageType.RECORDCALLS.ordinal() == ordinal) {
            type = MessageType.RECORDCALLS;
        } else if (MessageType.VOICEMAIL.ordinal() == ordinal) {
            type = MessageType.VOICEMAIL;
        } else {
            type = MessageType.UNKNOWN;
        }

        return type;
    }

    /**
     * Maps ordinals 0 to 10 only. TRANSLATING, SCHEDULED, ALL and ARCHIVED (11, 12, 13, 15) come
     * back as UNKNOWN, so those statuses do not survive a round trip through their ordinal.
     */
    public static MessageStatus statusFromOrdinal(int ordinal) {

        MessageStatus status;

        if (MessageStatus.NEW.ordinal() == ordinal) {
            status = MessageStatus.NEW;
        } else if (MessageStatus.READ.ordinal() == ordinal) {
            status = MessageStatus.READ;
        } else if (MessageStatus.PENDING.ordinal() == ordinal) {
            status = MessageStatus.PENDING;
        } else if (MessageStatus.PENDING_WIFI.ordinal() == ordinal) {
            status = MessageStatus.PENDING_WIFI;
        } else if (MessageStatus.INTRANSITION.ordinal() == ordinal) {
            status = MessageStatus.INTRANSITION;
        } else if (MessageStatus.SENT.ordinal() == ordinal) {
            status = MessageStatus.SENT;
        } else if (MessageStatus.DELIVERED.ordinal() == ordinal) {
            status = MessageStatus.DELIVERED;
        } else if (MessageStatus.FAILED.ordinal() == ordinal) {
            status = MessageStatus.FAILED;
        } else if (MessageStatus.RETRY.ordinal() == ordinal) {
            status = MessageStatus.RETRY;
        } else if (MessageStatus.UPLOADING.ordinal() == ordinal) {
            status = MessageStatus.UPLOADING;
        } else if (MessageStatus.DELETED.ordinal() == ordinal) {
            status = MessageStatus.DELETED;
        } else {
            status = MessageStatus.UNKNOWN;
        }

        return status;
    }

    /**
     * Anything but 0 becomes OUTBOUND, including 2, the ordinal of ALL, and negative values.
     */
    public static Direction directionFromOrdinal(int ordinal) {

        Direction direction;

        if (ordinal == 0) {
            direction = Direction.INBOUND;
        } else {
            direction = Direction.OUTBOUND;
        }

        return direction;
    }

    /**
     * #################  PROTECTED CREATION  ###########################################
     */

    protected Message2(MessageBuilder<?> builder) {
        // ctor should be protected
        this.type = builder.type;
        this.sender = builder.sender;
        this.recipient = builder.recipient;
        this.body = builder.body;
        this.translation = builder.translation;
        this.thread = builder.thread;
        this.direction = builder.direction;
        // A null status becomes NEW, so getStatus() is never null on a constructed message.
        this.status = builder.status == null ? MessageStatus.NEW : builder.status;
        this.priority = builder.priority;
        // Zero means unset: the expiry becomes the AppUtils current time plus 2000 ms, so a
        // current time of 1000000 gives 1002000.
        this.expiry = builder.expiry == 0 ? AppUtils.getCurrentTimeMillis() + (DateUtils.SECOND_IN_MILLIS * 2) : builder.expiry;
        // A zero timestamp takes System.currentTimeMillis(), a separate clock read from the
        // expiry's AppUtils time.
        this.timestamp = builder.timestamp == 0 ? System.currentTimeMillis() : builder.timestamp;
        this.attachment = builder.attachment;
        this.deliveryTime = builder.deliveryTime;
    }

    /**
     * Order is significant: statusLabel and statusFromOrdinal compare against ordinal(), so
     * inserting or reordering constants changes their results.
     */
    public enum MessageStatus {
        NEW,
        READ,
        PENDING,
        PENDING_WIFI,
        INTRANSITION,
        SENT,
        FAILED,
        RETRY,
        UPLOADING,
        DELETED,
        DELIVERED,
        TRANSLATING,
        SCHEDULED,
        ALL,
        UNKNOWN,
        ARCHIVED
    }

    /**
     * typeFromOrdinal and typeLabel's callers depend on this order; for example, GROUP_MESSAGE has
     * ordinal 7.
     */
    public enum MessageType {
        ALL,
        SMS,
        CHAT,
        VOICEMAIL,
        FAX,
        RECORDCALLS,
        UNKNOWN,
        GROUP_MESSAGE
    }

    /**
     * The direction of the message relative to the current user,
     * e.g. a message from this user is an OUTBOUND message
     */
    public enum Direction {
        /**
         * INBOUND must stay first, because directionFromOrdinal treats only 0 as inbound.
         */
        INBOUND,
        OUTBOUND,
        ALL
    }

    /**
     * Each setter stores a value and returns self(), so a subclass chain keeps its own builder
     * type. type, status, timestamp, attachment and deliveryTime are protected so subclass
     * builders can read them, while the private fields are read by Message2's constructor.
     */
    @SuppressWarnings("rawtypes")
    public static abstract class MessageBuilder<T extends MessageBuilder<T>> {

        protected abstract T self();

        protected MessageType type;
        private   String      sender;
        private   String      recipient;
        private   String      body;
        private   String      translation;
        private   String      thread;
        private   Direction   direction;
        private   int         priority;
        protected MessageStatus status;
        private   long          expiry;
        protected long          timestamp;
        protected RichMessageData attachment;
        protected long deliveryTime;

        protected MessageBuilder() {
        }

        public T setType(MessageType type) {
            this.type = type;
            return self();
        }

        /**
         * Leaving it at 0 lets the current time be filled in later.
         */
        public T setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return self();
        }

        public T setSender(String sender) {
            this.sender = sender;
            return self();
        }

        public T setRecipient(String recipient) {
            this.recipient = recipient;
            return self();
        }

        /**
         * Sets the base thread, which GroupMessage2.buildPayload encodes; it is distinct from the
         * group builder's setThread2.
         */
        public T setThread(String thread) {
            this.thread = thread;
            return self();
        }

        public T setTranslation(String translation) {
            this.translation = translation;
            return self();
        }

        public T setBody(String body) {
            this.body = body;
            return self();
        }

        /**
         * Leaving it at 0 gives the constructor's two-second default.
         */
        public T setExpiry(long expiry) {
            this.expiry = expiry;
            return self();
        }

        public T setDirection(Direction direction) {
            this.direction = direction;
            return self();
        }

        public T setStatus(MessageStatus status) {
            this.status = status;
            return self();
        }

        public T setPriority(int priority) {
            this.priority = priority;
            return self();
        }

        public T setAttachment(RichMessageData attachment) {
            this.attachment = attachment;
            return self();
        }

        public T setDeliveryTime(long deliveryTime) {
            this.deliveryTime = deliveryTime;
            return self();
        }
    }

    /**
     * Creates a copy of this message with a new status.
     *
     * @param status Updated status
     * @return Copy with new status
     */
    public abstract Message2 withStatus(MessageStatus status);

    /**
     * Creates a copy of this message with a new status and new attachment.
     *
     * @param status Updated status
     * @return Copy with new status and attachment
     */
    public abstract Message2 withStatusAndAttachment(MessageStatus status, RichMessageData attachment);

    /**
     * Creates a copy of this message with a new status and translation.
     *
     * @param status Updated status
     * @return Copy with new status and translation
     */
    public abstract Message2 withStatusAndTranslation(MessageStatus status, String translation);
}
