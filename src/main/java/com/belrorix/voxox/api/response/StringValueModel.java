/*
 * A BaseResponse that holds one string value, which is null until setValue is called.
 */
package com.belrorix.voxox.api.response;

public class StringValueModel extends BaseResponse {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
