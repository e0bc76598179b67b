/*
 * Wraps a list of SyncContact items; getTemplates returns an empty list instead of null when none
 * was set.
 */
package com.belrorix.voxox.api.response;

import com.belrorix.voxox.internal.datatypes.SyncContact;

import java.util.ArrayList;
import java.util.List;

public final class TemplateListModel extends BaseResponse {
    private List<SyncContact> templates;

    public void setTemplates(List<SyncContact> templates) {
        this.templates = templates;
    }

    public List<SyncContact> getTemplates() {
        // The empty list is created on each call and not stored, so items added to it are lost.
        return templates == null ? new ArrayList<SyncContact>() : templates;
    }

}
