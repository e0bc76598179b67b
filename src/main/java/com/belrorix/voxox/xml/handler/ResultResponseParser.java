package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.BaseResponse;

/**
 * Parser implementation that only handles the tags of the base parser.
 */
public class ResultResponseParser extends ResponseParser<BaseResponse> {

    @Override
    protected void createModel() {
        // Only tags the base parser handles ever fill this model, because handleTag adds nothing.
        model = new BaseResponse();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse getModel() {
        return model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleTag(String localName) {
        return super.handleTag(localName);
    }
}
