/*
 * Immutable SMS message on top of Message2, where each status or content change returns a new copy
 * instead of changing this one. Copies go through SmsMessageBuilder(SmsMessage), which reloads
 * every field from the source before the change is applied. BaseSmsMessageBuilder.build2 then
 * fills defaults and rejects messages without a specific direction, sender, recipient or body. The
 * Message2 overrides delegate to the SMS-typed variants.
 */
package com.belrorix.voxox.internal.datatypes;

import android.util.Log;

import java.io.File;

public final class SmsMessage extends Message2 {

    /**
     * The three overrides return the SmsMessage copies from withStatus2, withRichData2 and
     * withText, typed as Message2.
     */
    @Override
    public Message2 withStatus(MessageStatus status) {
        return withStatus2(status);
    }

    @Override
    public Message2 withStatusAndAttachment(MessageStatus status, RichMessageData attachment) {
        return withRichData2(status, attachment);
    }

    @Override
    public Message2 withStatusAndTranslation(MessageStatus status, String translation) {
        return withText(status, translation);
    }

    protected SmsMessage(BaseSmsMessageBuilder<?> builder) {
        super(builder);
    }

    public SmsMessage withStatus2(MessageStatus status) {
        return new SmsMessageBuilder(this).setStatus(status).build2();
    }


    /**
     * Replaces the body with the attachment's JSON and stores the attachment itself. A NONE
     * attachment turns the body into "{}", and a null one throws NullPointerException at
     * toJsonString.
     */
    public SmsMessage withRichData2(MessageStatus status, RichMessageData richData) {
        return new SmsMessageBuilder(this).setBody(richData.toJsonString()).setStatus(status).setAttachment(richData).build2();
    }

    /**
     * Stores the text as the translation and leaves the original body unchanged.
     */
    public SmsMessage withText(MessageStatus status, String text) {
        return new SmsMessageBuilder(this).setTranslation(text).setStatus(status).build2();
    }

    public static class SmsMessageBuilder extends BaseSmsMessageBuilder<SmsMessageBuilder> {
        public SmsMessage build2() {
                return super.build2();
            }

        /**
         * self() defers to self2(), which returns this, so chained setters stay typed as
         * SmsMessageBuilder.
         */
        @Override
        protected SmsMessageBuilder self() {
            return self2();
        }

        protected SmsMessageBuilder self2() {
            return this;
        }

        public SmsMessageBuilder() {
            super();
        }

        /**
         * Copies the source's type, sender, recipient, body, translation, thread, direction,
         * priority, expiry, timestamp, status, attachment and delivery time, so a setter called
         * afterwards changes only its own field.
         */
        protected SmsMessageBuilder(SmsMessage message) {
            super.setType(message.getType()).setSender(message.getSender())
                    .setRecipient(message.getRecipient())
                    .setBody(message.getBody())
                    .setTranslation(message.getTranslation())
                    .setThread(message.getThread())
                    .setDirection(message.getDirection())
                    .setPriority(message.getPriority())
                    .setExpiry(message.getExpiry())
                    .setTimestamp(message.getTimestamp())
                    .setStatus(message.getStatus())
                    .setAttachment(message.getAttachment())
                    .setDeliveryTime(message.getDeliveryTime());
        }
    }

    protected static abstract class BaseSmsMessageBuilder<T extends BaseSmsMessageBuilder<T>> extends MessageBuilder<T> {
        /**
         * Fills gaps before constructing: SMS type, the current time for a 0 timestamp, NEW status
         * and a NONE attachment. It then checks the result, logs its values and throws
         * IllegalStateException if any required field fails.
         */
        public SmsMessage build2() {
            if (type == null) {
                super.setType(MessageType.SMS);
            }
            // 0 is treated as unset, so an explicit timestamp of 0 is replaced by the current
            // time.
            if (timestamp == 0L) {
                super.setTimestamp(System.currentTimeMillis());
            }
            if (status == null) {
                super.setStatus(MessageStatus.NEW);
            }
            if (attachment == null) {
                super.setAttachment((new RichMessageData.RichMessageDataBuilder())
                        .setType(RichMessageData.RichMessageType.NONE)
                        .build());
            }
            SmsMessage result = new SmsMessage(this);
            // ALL is rejected along with null, so a built SMS always carries a specific direction.
            if (result.getDirection() == null
                    || result.getDirection() == Direction.ALL
                    || result.getSender() == null
                    || result.getRecipient() == null
                    || result.getBody() == null
                    || result.getStatus() == null) {
                Log.e("SMSMessage", "build() : " + result.getDirection() + " : " + result.getSender() + " : " + result.getRecipient() + " : " + result.getBody() + " : " + result.getStatus());
                throw new IllegalStateException();
            }
            return result;
        }
    }

    @Override
    public String toString() {

        // Rich details are printed only for LOCATION, IMAGE and VIDEO attachments; other types,
        // NONE included, print "null". The "time stamp server" entry comes from getExpiry() and
        // "Id" from getThread().
        StringBuffer result = new StringBuffer();

        RichMessageData richData = getAttachment();
        String richText = null;
        if (richData != null) {
            if(richData.getType() == RichMessageData.RichMessageType.LOCATION) {
                richText = richData.getType() + ": lat=" + richData.getLatitude() + ", lon=" + richData.getLongitude() + ", address=" + richData.getAddress();
            } else if (richData.getType() == RichMessageData.RichMessageType.IMAGE || richData.getType() == RichMessageData.RichMessageType.VIDEO) {
                File thumbPath = richData.getThumbnailPath();
                File path      = richData.getFilePath();
                richText = richData.getType() + ": url=" + richData.getFileUrl() + ", thumbnail url=" + richData.getThumbnailUrl()
                + ", path=" +  (path==null? null : path.getAbsolutePath() ) + ", thumbnail path=" +  (thumbPath==null? null : thumbPath.getAbsolutePath());
            }
        }

        //type, from : to, message body, translation, time stamps, id, direction, rich message (optional), status
        result.append("{ {type : ").append(getType() != null ? getType().toString() : "null").append("} ").
                append("{from did : ").append(getSender()).append("} ").
                append("{to did : ").append(getRecipient()).append("} ").
                append("{body : ").append(getBody()).append("} ").
                append("{translate : ").append(getTranslation()).append("} ").
                append("{time stamp server : ").append(getExpiry()).append("} ").
                append("{creation time stamp local : ").append(getTimestamp()).append("} ").
                append("{Id : ").append(getThread()).append("} ").
                append("{direction : ").append(getDirection() != null ? getDirection().toString() : "null").append("} ").
                append("{rich data : ").append(richText == null ? "null" : richText).append("} ").
                append("{status : ").append(getStatus() != null ? getStatus().toString() : "null").append("} ").
                append("} ");

        return result.toString();
    }
}
