/*
 * Uses only the inherited tag handling and yields an EmptyResultModel.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.EmptyResultModel;

public class RecordParser extends ResponseParser<EmptyResultModel> {
	@Override
	protected void createModel() {
		model = new EmptyResultModel();
	}

	@Override
	public boolean handleTag(final String tag) {
		return super.handleTag(tag);
	}
}
