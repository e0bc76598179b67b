/*
 * A BaseResponse subtype that adds no fields or behaviour of its own.
 */
package com.belrorix.voxox.api.response;

public class EmptyResponseModel extends BaseResponse {
    public EmptyResponseModel() {
        super();
    }
}
