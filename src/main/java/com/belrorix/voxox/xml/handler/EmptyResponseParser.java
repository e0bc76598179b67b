package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.BaseResponse;

/**
 * This is a special parser. It doesn't create a response model,
 * so {@link #getModel()} always returns null.
 */
public class EmptyResponseParser extends ResponseParser<BaseResponse> {

    @Override
    protected void createModel() {
        // The model stays null, and getModel is overridden to return null regardless.
        model = (null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleTag(String localName) {
        // No tag is handled, not even those of the base parser
    	return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isListElement() {
        // Returns true for every element, unlike the base type.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseResponse getModel() {
        return null;
    }
}
