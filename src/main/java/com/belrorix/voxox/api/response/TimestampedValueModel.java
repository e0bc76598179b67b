/*
 * A BaseResponse that pairs a long timestamp, 0 until set, with a string label, null until set;
 * neither value is checked.
 */
package com.belrorix.voxox.api.response;

public class TimestampedValueModel extends BaseResponse {
    private long timestamp;
    private String label;

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
