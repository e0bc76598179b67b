/*
 * Takes the plan name from a getPlanInfo response into a NamedValueModel. startElement sets a flag
 * when an element whose name starts with getPlanInfo opens, and endElement clears it on the first
 * closing name or getPlanInfo element. handleTag stores a name's text only while the flag is set,
 * so later name elements are ignored.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.NamedValueModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PlanInfoParser extends ResponseParser<NamedValueModel> {
	// Set inside getPlanInfo until the first name element ends
	private boolean insidePlanInfo = false;

	@Override
	protected void createModel() {
		model = new NamedValueModel();
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// startsWith also matches longer names, for example "getPlanInfoResponse".
		if (localName.startsWith("getPlanInfo")) {
			insidePlanInfo = true;
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.startsWith("name") || localName.startsWith("getPlanInfo")) {
			insidePlanInfo = false;
		}
	}

	@Override
	public boolean handleTag(String tag) {
		boolean state = super.handleTag(tag);

		if (!state) {
			if (tag.equalsIgnoreCase("name")) {
				if (insidePlanInfo) {
					model.setValue(getText().toString());
				}
			}
			clearText();
			// Every tag the superclass leaves is reported as handled.
			state = true;
		}
		return state;
	}
}
