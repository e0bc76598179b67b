/*
 * Parses a reply into a TimedGroup, using only the standard tags and the groupId tag.
 */
package com.belrorix.voxox.xml.handler.group;

import com.belrorix.voxox.api.response.group.TimedGroup;

public class InviteResponseHandler extends GroupAwareResponseHandler<TimedGroup> {
    @Override
    protected void createModel() {
        model = new TimedGroup();
    }
}
