/*
 * Holds string pairs in a HashMap inside a BaseResponse. put replaces an earlier value for the
 * same key, and getValues returns the map itself.
 */
package com.belrorix.voxox.api.response;

import java.util.HashMap;
import java.util.Map;

public class StringMapModel extends BaseResponse {
    private Map<String, String> values = new HashMap<String, String>();
    public StringMapModel() {
        super();
    }

    public Map<String, String> getValues() {
        return values;
    }
    public void put(String key, String value) {
        values.put(key, value);
    }
}
