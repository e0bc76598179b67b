/*
 * Immutable record of one find-me forwarding number: timeout, enabled flag, label, off-net number
 * and priority. Instances come only from the nested Builder, whose values the protected
 * constructor copies once into the fields. withEnabled is the one way to get a changed copy, and
 * it goes back through a fresh Builder instead of mutating the receiver.
 */
package com.belrorix.voxox.internal.datatypes;

public class FindMeNumber {

    /**
     * Stored exactly as passed to setTimeout and returned unchanged by getTimeout; no unit
     * conversion is applied.
     */
    private long timeoutMillis;
    private boolean enabled;
    private String label;
    private String offnetNumber;
    private long priority;

    protected FindMeNumber(Builder b) {
        this.timeoutMillis = b.timeoutMillis;
        this.enabled = b.enabled;
        this.label = b.label;
        this.offnetNumber = b.offnetNumber;
        this.priority = b.priority;
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public String getOffnetNumber() {
        return offnetNumber;
    }

    public long getPriority() {
        return priority;
    }

    /**
     * Copies the other four fields into a new Builder so only the enabled flag differs; the
     * receiver itself is left unchanged.
     */
    public FindMeNumber withEnabled(boolean enabled) {
        return new FindMeNumber.Builder()
                .setEnabled(enabled)
                .setTimeout(timeoutMillis)
                .setLabel(label)
                .setOffnetNumber(offnetNumber)
                .setPriority(priority)
                .build();
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("FindMeNumber { ")
                .append("{offnetNumber : " + getOffnetNumber() + "} ")
                .append("{Label : " + getLabel() + "} ")
                .append("{Enable : " + isEnabled() + "} ")
                .append("{Priority : " + getPriority() + "} ")
                .append("{Timeout : " + getTimeout() + "}  } ");
        return buff.toString();
    }


    public static class Builder {
        /**
         * A Builder used with no setters yields an enabled number with zero timeout and priority,
         * and non-null empty strings for label and number.
         */
        private boolean enabled = true;
        private long timeoutMillis = 0;
        private String label = "";
        private long priority = 0;
        private String offnetNumber = "";

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setTimeout(long timeout) {
            timeoutMillis = timeout;
            return this;
        }

        public Builder setOffnetNumber(String offnetNumber) {
            this.offnetNumber = offnetNumber;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setPriority(long priority) {
            this.priority = priority;
            return this;
        }

        /**
         * No validation is done, so any mix of values, including null strings passed to the
         * setters, is accepted.
         */
        public FindMeNumber build() {
            return new FindMeNumber(this);
        }
    }

}
