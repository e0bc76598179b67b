/*
 * Adds groupId, matched case-insensitively, to the standard tags and copies its text into the
 * model's setGroupId. When the parent leaves a tag unhandled, the buffer is cleared here, so text
 * from unknown tags does not carry into the next tag.
 */
package com.belrorix.voxox.xml.handler.group;

import com.belrorix.voxox.xml.handler.ResponseParser;
import com.belrorix.voxox.api.response.group.GroupItem;

public abstract class GroupAwareResponseHandler<T extends GroupItem> extends ResponseParser<T> {
    @Override
    public boolean handleTag(String name) {
        boolean handled = super.handleTag(name);
        if (!handled) {
            if (name.equalsIgnoreCase("groupId")) {
                model.setGroupId(getText().toString());
                handled = true;
            } else {
                handled = false;
            }
            clearText();
        }
        return handled;
    }

    @Override
    protected abstract void createModel();
}
