/*
 * Collects string pairs in a HashMap inside a BaseResponse. put overwrites an existing key, and
 * getHeaders returns the live map, not a copy.
 */
package com.belrorix.voxox.api.response;

import java.util.HashMap;

public class HeaderMapModel extends BaseResponse {
    private final HashMap<String, String> headers = new HashMap<String, String>();
    private boolean dirty = false;

    public HeaderMapModel() {
        super();
    }
    public void put(final String key, final String value) {
        headers.put(key, value);
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
