/*
 * A BaseResponse that carries a name, a description, a count and an enabled flag, each stored and
 * returned unchanged. The count starts at 0, the flag at false and the strings at null.
 */
package com.belrorix.voxox.api.response;

public class ItemInfoModel extends BaseResponse {
    private String name;
    private String description;
    private int count;
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    /**
     * No range check is made, so a negative count is stored as given.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
