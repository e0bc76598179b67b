/*
 * Compares fixed strings, so matchesHp always returns true and matchesVoxox false.
 */
package com.belrorix.voxox.internal.flavor;

public enum BuildCheck {

    INSTANCE;

    public boolean matchesVoxox() {
        return "hp".equalsIgnoreCase("voxox");
    }

    public boolean matchesHp() {
        return "hp".equalsIgnoreCase("hp");
    }

}
