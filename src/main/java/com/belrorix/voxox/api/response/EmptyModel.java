package com.belrorix.voxox.api.response;

/**
 * The class has no content of its own.
 *
 */

public class EmptyModel extends BaseResponse {
    /**
     * Adds nothing to the base construction.
     */
    public EmptyModel() {
        super();
    }
}
