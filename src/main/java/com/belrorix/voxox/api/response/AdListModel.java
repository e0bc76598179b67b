/*
 * Wraps a list of SimpleCall items in a BaseResponse; getAds returns null until setAds is called.
 */
package com.belrorix.voxox.api.response;

import com.belrorix.voxox.internal.datatypes.SimpleCall;

import java.util.List;

public final class AdListModel extends BaseResponse {
    private List<SimpleCall> ads;


    public void setAds(List<SimpleCall> ads) {
        this.ads = ads;
    }

    public List<SimpleCall> getAds() {
        return ads;
    }
}
