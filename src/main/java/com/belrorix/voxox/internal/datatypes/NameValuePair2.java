/*
 * Immutable pair of name and value strings, built through its nested Builder. The Builder applies
 * no checks, so either field may be null.
 */
package com.belrorix.voxox.internal.datatypes;

public class NameValuePair2 {
    private final String name;
    private final String value;

    private NameValuePair2(Builder b) {
        this.name = b.name;
        this.value = b.value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        // Example: name lang and value en give lang:en, with the trailing comma included.
        buff.append(getName()).append(":").append(getValue()).append(",");

        return buff.toString();
    }

    public static class Builder {
        private String name;
        private String value;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public NameValuePair2 build() {
            return new NameValuePair2(this);
        }
    }
}
