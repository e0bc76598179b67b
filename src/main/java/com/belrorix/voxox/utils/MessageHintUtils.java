/*
 * Picks the short text that stands in for a message: a fixed localized label for location, photo,
 * video and contact payloads, then for recorded call, voicemail and fax message types, or else the
 * raw message text.
 */
package com.belrorix.voxox.utils;

import android.content.Context;

import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.internal.datatypes.RichMessageData.RichMessageType;
import com.voicepass.R;

/**
 * A MessageHintUtils offers utility methods for building a message hint string from message.
 */
public final class MessageHintUtils {
    /**
        * 消息摘要，主要用于会话列表显示
        */
    public static String getHintForMessage(final String message, MessageType messageType, final Context context) {
        String hint = message;
        // The rich payload type is checked before messageType, so a FAX message whose text parses
        // as an IMAGE payload gets the photo label.
        RichMessageData richMessage = RichMessageData.fromJson(message);
        if (richMessage.getType() == RichMessageType.LOCATION) {
            hint = context.getString(R.string.hint_message_type_location);
        } else if (richMessage.getType() == RichMessageType.IMAGE) {
            hint = context.getString(R.string.hint_message_type_photo);
        } else if (richMessage.getType() == RichMessageType.VIDEO) {
            hint = context.getString(R.string.hint_message_type_video);
        } else if (richMessage.getType() == RichMessageType.CONTACT) {
            hint = context.getString(R.string.hint_message_type_contact);
        } else if (messageType == MessageType.RECORDCALLS) {
            hint = context.getString(R.string.hint_message_type_record_call);
        } else if (messageType == MessageType.VOICEMAIL) {
            hint = context.getString(R.string.hint_message_type_voice_call);
        } else if (messageType == MessageType.FAX) {
            hint = context.getString(R.string.hint_message_type_fax);
        }
        // Any other case, such as a PDF payload or ordinary text, keeps the message text
        // unchanged.
        return hint;
    }
}
