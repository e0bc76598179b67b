package com.belrorix.voxox.internal.datatypes;

/**
 * A voicemail or recorded call: the audio file's name and length, the caller's name, the account
 * it came to and when the server last changed it.
 */
public final class VoicemailMessage extends Message2 {

    private final String fileName;
    private final int duration;
    private final String callerName;
    private final String account;
    private final String modified;

    private VoicemailMessage(Builder b) {
        super(b);
        fileName = b.fileName;
        duration = b.duration;
        callerName = b.callerName;
        account = b.account;
        modified = b.modified;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Seconds.
     */
    public int getDuration() {
        return duration;
    }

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
        return new Builder(this).setStatus(status).build();
    }

    @Override
    public Message2 withStatusAndAttachment(MessageStatus status, RichMessageData attachment) {
        return new Builder(this).setStatus(status).setAttachment(attachment).build();
    }

    @Override
    public Message2 withStatusAndTranslation(MessageStatus status, String translation) {
        return new Builder(this).setStatus(status).setTranslation(translation).build();
    }

    public static class Builder extends MessageBuilder<Builder> {
        private String fileName;
        private int duration;
        private String callerName;
        private String account;
        private String modified;

        public Builder() {
        }

        private Builder(VoicemailMessage m) {
            setType(m.getType()).setSender(m.getSender()).setRecipient(m.getRecipient())
                    .setBody(m.getBody()).setTranslation(m.getTranslation()).setThread(m.getThread())
                    .setDirection(m.getDirection()).setPriority(m.getPriority())
                    .setTimestamp(m.getTimestamp()).setExpiry(m.getExpiry()).setStatus(m.getStatus())
                    .setAttachment(m.getAttachment()).setDeliveryTime(m.getDeliveryTime())
                    .setFileName(m.fileName).setDuration(m.duration).setCallerName(m.callerName)
                    .setAccount(m.account).setModified(m.modified);
        }

        @Override
        protected Builder self() {
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setCallerName(String callerName) {
            this.callerName = callerName;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setModified(String modified) {
            this.modified = modified;
            return this;
        }

        /**
         * The type defaults to VOICEMAIL (RECORDCALLS is set explicitly) and a missing attachment
         * becomes an empty one of type NONE.
         */
        public VoicemailMessage build() {
            if (type == null) {
                setType(MessageType.VOICEMAIL);
            }
            if (attachment == null) {
                setAttachment(new RichMessageData.RichMessageDataBuilder()
                        .setType(RichMessageData.RichMessageType.NONE).build());
            }
            return new VoicemailMessage(this);
        }
    }
}
