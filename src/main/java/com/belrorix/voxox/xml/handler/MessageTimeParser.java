/*
 * Reads a message timestamp response into a TimestampedValueModel. The timestamp text goes through
 * AppUtils.parseTimestamp, and the messageId is stored as the label.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.TimestampedValueModel;
import com.belrorix.voxox.utils.AppUtils;

public class MessageTimeParser extends ResponseParser<TimestampedValueModel>{
	@Override
	protected void createModel() {
		model = new TimestampedValueModel();
	}

	@Override
	public boolean handleTag(String tag) {
		boolean state = super.handleTag(tag);
		if(!state){
			if(tag.equalsIgnoreCase("timestamp")) {
				model.setTimestamp(AppUtils.parseTimestamp(getText().toString()));
				state = true;
			}else if(tag.equalsIgnoreCase("messageId")) {
				model.setLabel(getText().toString());
				state = true;
			}
			clearText();
		}
		return state;
	}
}
