/*
 * Immutable record for a voicemail or recorded call. It adds a message id, local timestamp,
 * direction, body, translated body and status to the fields held by MessageBase. It is created
 * through the generic BuilderBase, whose setters return the concrete builder through self().
 * build() replaces a null title or subtitle with an empty string before constructing. Unlike
 * SimpleCall it has no copying builder, so an instance is never rebuilt from another one.
 */
package com.belrorix.voxox.internal.datatypes;

import android.util.Log;

public final class RecordedCall extends MessageBase {

    private final String messageId;
    /**
     * Stays 0 when setLocalTimestamp is never called on the builder.
     */
    private final long localTimestamp;
    private final Message2.Direction direction;
    private final String translatedBody;
    private final String body;
    private final Message2.MessageStatus status;

    protected RecordedCall(BuilderBase<?> b) {
        super(b);
        messageId = b.messageId;
        direction = b.direction;
        localTimestamp = b.localTimestamp;
        translatedBody = b.translatedBody;
        body = b.body;
        status = b.status;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public Message2.Direction getDirection() {
        return direction;
    }

    public String getTranslatedBody() {
        return translatedBody;
    }

    public String getBody() {
        return body;
    }

    public Message2.MessageStatus getStatus() {
        return status;
    }


    @Override
    public String toString() {
        // Labels give the stored meaning of the MessageBase fields: title as to, subtitle as from,
        // category as remote phone number, priority as DB id, createdAt as timestamp, updatedAt as
        // duration and level as message type.
        return "VoicemailOrRecordedCall { " + "{to : " + getTitle() + "} " + "{from : "
                + getSubtitle() + "} " + "{remote Phone Number : " + getCategory() + "} "
                + "{DB id : " + getPriority() + "} " + "{timestamp : " + getCreatedAt() + "} "
                + "{Duration : " + getUpdatedAt() + "} " + "{message ID : " + getMessageId() + "} "
                + "{direction : " + getDirection() + "} " + "{local timestamp : "
                + getLocalTimestamp() + "} " + "{message type : " + getLevel() + "} "
                + "{translated body: " + getTranslatedBody() + "} " + "{body : " + getBody() + "} "
                + "{status : " + getStatus() + "} ";
    }

    public static abstract class BuilderBase<T extends BuilderBase<T>> extends
            MessageBaseBuilder<T> {

        private String messageId;
        private long localTimestamp;
        private Message2.Direction direction;
        private String translatedBody;
        private String body;
        private Message2.MessageStatus status;

        protected BuilderBase() {
            super();
        }

        public T setMessageId(String messageId) {
            this.messageId = messageId;
            return self();
        }

        public T setLocalTimestamp(long localTimestamp) {
            this.localTimestamp = localTimestamp;
            return self();
        }

        public T setDirection(Message2.Direction direction) {
            this.direction = direction;
            return self();
        }

        public T setTranslatedBody(String translatedBody) {
            this.translatedBody = translatedBody;
            return self();
        }

        public T setBody(String body) {
            this.body = body;
            return self();
        }

        public T setStatus(Message2.MessageStatus status) {
            this.status = status;
            return self();
        }

        public RecordedCall build() {
            // title and subtitle are read from MessageBaseBuilder; defaulting them here lets
            // callers leave either one unset.
            if (title == null) {
                super.setTitle("");
            }

            if (subtitle == null) {
                super.setSubtitle("");
            }

            RecordedCall m = new RecordedCall(this);

            // Any null title or subtitle on the built object is logged under the
            // VoicemailOrRecordedCall tag and rejected with IllegalStateException.
            if (m.getTitle() == null || m.getSubtitle() == null) {
                Log.e("VoicemailOrRecordedCall", "build() : " + m.getTitle() + " : " + m.getSubtitle());
                throw new IllegalStateException();
            }

            return m;
        }
    }

    public static class Builder extends BuilderBase<Builder> {
        public Builder() {
            super();
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
