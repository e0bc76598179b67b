/*
 * Parses a reply into a MessageGroup, using only the standard tags and the groupId tag.
 */
package com.belrorix.voxox.xml.handler.group;

import com.belrorix.voxox.api.response.group.MessageGroup;

public class ActionResponseHandler extends GroupAwareResponseHandler<MessageGroup> {
    @Override
    protected void createModel() {
        model = new MessageGroup();
    }
}
