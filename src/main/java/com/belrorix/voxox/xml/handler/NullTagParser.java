/*
 * Uses only the inherited tag handling and yields an EmptyAckModel.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.EmptyAckModel;

public class NullTagParser extends ResponseParser<EmptyAckModel> {
	@Override
	protected void createModel() {
		model = new EmptyAckModel();
	}

	@Override
	public boolean handleTag(final String tag) {
		return super.handleTag(tag);
	}
}
