/*
 * Adds no tags of its own: every tag goes to the base parser, and the result is an EmptyModel.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.EmptyModel;

/**
 * Pass Through Parser.
 */
public class PassThroughResponseParser extends ResponseParser<EmptyModel> {

    @Override
    protected void createModel() {
        this.model = new EmptyModel();

    }

    @Override
    public boolean handleTag(String localName) {
        return super.handleTag(localName);
    }
}
