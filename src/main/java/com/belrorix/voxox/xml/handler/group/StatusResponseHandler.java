/*
 * Parses a reply into a ChatGroup, using only the standard tags and groupId.
 */
package com.belrorix.voxox.xml.handler.group;

import com.belrorix.voxox.api.response.group.ChatGroup;

public class StatusResponseHandler extends GroupAwareResponseHandler<ChatGroup> {
    @Override
    protected void createModel() {
        model = new ChatGroup();
    }
}
