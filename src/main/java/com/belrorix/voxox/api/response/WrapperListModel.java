/*
 * Wraps a list of Message2 items in a BaseResponse; getItems returns null until setItems is
 * called.
 */
package com.belrorix.voxox.api.response;

import com.belrorix.voxox.internal.datatypes.Message2;

import java.util.List;

public final class WrapperListModel extends BaseResponse {
    private List<Message2> items;


    public void setItems(List<Message2> items) {
        this.items = items;
    }

    public List<Message2> getItems() {
        return items;
    }

}
