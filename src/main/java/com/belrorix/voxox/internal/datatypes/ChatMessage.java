/*
 * Immutable message value that adds these fields to the ones held by Message2: file-transfer
 * details (attempts, delivery state, file name, paths, MIME type) and caller, account and modified
 * strings. Instances are made through the nested builders. The generic BuilderBase lets every
 * setter return the concrete builder type through self(). The with... methods make altered copies:
 * Builder(ChatMessage) copies every field of this message, and setters called afterwards override
 * the ones that change. build() gives a message with no attachment a RichMessageData of type NONE.
 */
package com.belrorix.voxox.internal.datatypes;

public final class ChatMessage extends Message2 {

    private final int attempts;
    private final DeliveryState deliveryStatus;
    private final String fileName;
    private final String localPath;
    private final String thumbnailPath;
    private final String mimeType;
    private final String callerName;
    private final String account;
    private final String modified;

    /**
     * Reads the builder's private fields directly, so every setter must be called before build();
     * values set later do not reach this instance.
     */
    protected ChatMessage(BuilderBase<?> b) {
        super(b);
        attempts = b.attempts;
        deliveryStatus = b.deliveryStatus;
        fileName = b.fileName;
        localPath = b.localPath;
        thumbnailPath = b.thumbnailPath;
        mimeType = b.mimeType;
        callerName = b.callerName;
        account = b.account;
        modified = b.modified;
    }

    public int getAttempts() {
        return attempts;
    }

    public DeliveryState getDeliveryStatus() {
        return deliveryStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Voicemail and recorded-call details: the caller's name, the account it came to and when the
     * server last changed it.
     */
    public String getCallerName() {
        return callerName;
    }

    public String getAccount() {
        return account;
    }

    public String getModified() {
        return modified;
    }

    @Override
    public Message2 withStatus(MessageStatus status) {
        // Copies every field through Builder(ChatMessage) and replaces only the status.
        return new Builder(this).setStatus(status).build();
    }

    /**
     * The attachment's JSON form is stored as the copy's body alongside the attachment itself.
     * attachment must be non-null because toJsonString() is called on it.
     */
    @Override
    public Message2 withStatusAndAttachment(MessageStatus status, RichMessageData attachment) {
        return new Builder(this).setBody(attachment.toJsonString()).setStatus(status)
                .setAttachment(attachment).build();
    }

    @Override
    public Message2 withStatusAndTranslation(MessageStatus status, String translation) {
        // Returns this same instance; neither the status nor the translation passed in is applied.
        return this;
    }

    @Override
    public String toString() {
        // Labels name the Message2 getters by their stored meaning: sender prints as from did,
        // recipient as to did, expiry as time stamp server, timestamp as local creation time and
        // thread as Id. Type, direction, file name and status print as null when absent.
        StringBuffer buff = new StringBuffer();
        buff.append("{ ")
                .append("{type : ")
                .append((getType() != null ? getType().toString() : "null"))
                .append("} ")
                .append("{from did : ")
                .append(getSender())
                .append("} ")
                .append("{to did : ")
                .append(getRecipient())
                .append("} ")
                .append("{body : ")
                .append(getBody())
                .append("} ")
                .append("{time stamp server : ")
                .append(getExpiry())
                .append("} ")
                .append("{creation time stamp local : ")
                .append(getTimestamp())
                .append("} ")
                .append("{Id : ")
                .append(getThread())
                .append("} ")
                .append("{direction : ")
                .append((getDirection() != null ? getDirection().toString() : "null"))
                .append("} ")
                .append("{file name : ")
                .append((getFileName() != null ? getFileName() : "null"))
                .append("} ")
                .append("{status : ")
                .append((getStatus() != null ? getStatus().toString() : "null"))
                .append("} } ");

        return buff.toString();
    }

    public enum DeliveryState {
        PARTIALLY, COMPLETE, FAILED
    }

    /**
     * T is the concrete builder type, so setters here and in MessageBuilder return T through
     * self() and a chain keeps access to subclass setters.
     */
    public static abstract class BuilderBase<T extends BuilderBase<T>> extends MessageBuilder<T> {

        private int attempts;
        private DeliveryState deliveryStatus;
        private String fileName;
        private String localPath;
        private String thumbnailPath;
        private String mimeType;
        private String callerName;
        private String account;
        private String modified;


        protected BuilderBase() {
            super();
        }

        public T setAttempts(int attempts) {
            this.attempts = attempts;
            return self();
        }

        public T setDeliveryStatus(DeliveryState deliveryStatus) {
            this.deliveryStatus = deliveryStatus;
            return self();
        }

        public T setFileName(String fileName) {
            this.fileName = fileName;
            return self();
        }

        public T setLocalPath(String localPath) {
            this.localPath = localPath;
            return self();
        }

        public T setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
            return self();
        }

        public T setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return self();
        }

        public T setCallerName(String callerName) {
            this.callerName = callerName;
            return self();
        }

        public T setAccount(String account) {
            this.account = account;
            return self();
        }

        public T setModified(String modified) {
            this.modified = modified;
            return self();
        }

        public ChatMessage build() {
            // attachment is read from MessageBuilder; filling it here means a message built
            // without one carries a NONE-type RichMessageData instead of null.
            if (attachment == null) {
                super.setAttachment(new RichMessageData.RichMessageDataBuilder()
                        .setType(RichMessageData.RichMessageType.NONE)
                        .build());
            }

            ChatMessage m = new ChatMessage(this);
            if (m.getDirection() != null
                    && m.getDirection() != Direction.ALL
                    && m.getRecipient() != null
                    && m.getBody() != null
                    && m.getStatus() != null
                    && m.getType() != null
                    && m.getSender() == null) {
            }

            return m;
        }
    }

    public static class Builder extends BuilderBase<Builder> {

        public Builder() {
            super();
        }

        /**
         * Copies every Message2 field and every ChatMessage field of cm, so a copy differs only in
         * the setters called after this constructor.
         */
        protected Builder(ChatMessage cm) {
            super();

            self().setType(cm.getType()).setSender(cm.getSender())
                    .setRecipient(cm.getRecipient()).setThread(cm.getThread())
                    .setTranslation(cm.getTranslation()).setBody(cm.getBody())
                    .setDirection(cm.getDirection()).setPriority(cm.getPriority())
                    .setTimestamp(cm.getTimestamp()).setExpiry(cm.getExpiry())
                    .setStatus(cm.getStatus()).setAttachment(cm.getAttachment())
                    .setDeliveryTime(cm.getDeliveryTime()).setAttempts(cm.getAttempts())
                    .setDeliveryStatus(cm.getDeliveryStatus()).setFileName(cm.getFileName())
                    .setLocalPath(cm.getLocalPath()).setMimeType(cm.getMimeType())
                    .setThumbnailPath(cm.getThumbnailPath()).setCallerName(cm.getCallerName())
                    .setAccount(cm.getAccount()).setModified(cm.getModified());
        }

        @Override
        public ChatMessage build() {
            return super.build();
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
