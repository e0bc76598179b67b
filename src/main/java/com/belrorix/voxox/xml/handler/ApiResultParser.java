/*
 * Reads a generic API result into an ItemInfoModel, reusing its fields: success becomes enabled,
 * userId becomes name, faultString becomes description and faultCode becomes count.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.ItemInfoModel;

public class ApiResultParser extends ResponseParser<ItemInfoModel> {
	@Override
	protected void createModel() {
		model = new ItemInfoModel();
	}

	@Override
	public boolean handleTag(String tag) {
		boolean state = super.handleTag(tag);

		if (!state) {
			if (tag.equalsIgnoreCase("success")) {
				// Only trimmed text exactly "1" counts as success, so "true" or "01" give false.
				model.setEnabled(getText().toString().trim().equals("1"));
				state = true;
			} else if (tag.equalsIgnoreCase("userId")) {
				model.setName(getText().toString());
				state = true;
			} else if (tag.equalsIgnoreCase("faultString")) {
				model.setDescription(getText().toString());
				state = true;
			} else if(tag.equalsIgnoreCase("faultCode")) {
				// Integer.valueOf throws NumberFormatException on an empty or non-numeric
				// faultCode.
				model.setCount(Integer.valueOf(getText().toString()));
				state = true;
			}
			clearText();
		}
		return state;
	}
}
