/*
 * Accepts every tag. Anything the base parser rejects is still reported as handled and its text
 * cleared, so the reply yields only an EmptyResponseModel.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.EmptyResponseModel;

/**
 * Generic Parser that just consumes all the data
 */
public class GenericResponseParser extends ResponseParser<EmptyResponseModel> {

    @Override
    protected void createModel() {
        this.model = new EmptyResponseModel();

    }

    @Override
    public boolean handleTag(String localName) {
        boolean handled = super.handleTag(localName);
        if (!handled) {
            handled = true;
            clearText();
        }
        return handled;
    }
}
