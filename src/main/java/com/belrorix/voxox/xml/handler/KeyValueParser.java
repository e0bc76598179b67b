/*
 * Copies the texts of the key_0, key_1 and key_2 elements into a HeaderMapModel, under lowercase
 * keys whatever the tag's case.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.HeaderMapModel;

public class KeyValueParser extends ResponseParser<HeaderMapModel> {
	@Override
	protected void createModel() {
		model = new HeaderMapModel();
	}

	@Override
	public boolean handleTag(final String tag) {
		boolean state = super.handleTag(tag);
		if (!state) {
			if (tag.equalsIgnoreCase("key_0")) {
				model.put("key_0", getText().toString());
			} else if (tag.equalsIgnoreCase("key_1")) {
				model.put("key_1", getText().toString());
			} else if (tag.equalsIgnoreCase("key_2")) {
				model.put("key_2", getText().toString());
			}
			clearText();
			// Every tag the superclass leaves is reported as handled, so this handleTag always
			// returns true.
			state = true;
		}
		return state;
	}
}
