/*
 * A BaseResponse subtype that adds no fields or behaviour of its own.
 */
package com.belrorix.voxox.api.response;

public class EmptyAckModel extends BaseResponse {
    public EmptyAckModel() {
        super();
    }
}
