/*
 * Holds the chat-state value that marks a conversation active, as one shared constant.
 */
package com.belrorix.voxox.utils.chat.xmpp;

/**
 * Chat states shown beside a conversation. Only "(Typing)" shows a typing bubble; the active state
 * hides it.
 */
public final class ChatStatus {
    public static final String STATUS_CHAT_ACTIVE = "active";

    private ChatStatus() {
    }
}
