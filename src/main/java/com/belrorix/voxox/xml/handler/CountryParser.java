/*
 * Builds a list of countries from repeated name, abbv and sms elements, plus an overall status.
 * getModel returns the list built here rather than the object that createModel makes.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.EntryListResponse;

public class CountryParser extends ResponseParser<EntryListResponse> {
	private EntryListResponse.Param currentCountry;
	private EntryListResponse countries = new EntryListResponse();

	@Override
	public EntryListResponse getModel() {
		return getCountries();
	}

	@Override
	protected void createModel() {
		model = new EntryListResponse();
	}

	@Override
	public boolean handleTag(final String tag) {
		boolean state = super.handleTag(tag);
		if (!state) {
			state = true;

			// Each country starts with its name and is complete once its sms flag is read
			if (tag.equalsIgnoreCase("name")) {
				// A name element starts a new entry, so abbv and sms must come after a name; until
				// then currentCountry is null.
				currentCountry = new EntryListResponse.Param();
				currentCountry.setValue(getText().toString());
				clearText();
			} else if (tag.equalsIgnoreCase("abbv")) {
				currentCountry.setKey(getText().toString());
				clearText();
			} else if (tag.equalsIgnoreCase("sms")) {
				currentCountry.setExtra(getText().toString());
				// An entry is added only when its sms element ends, so a country with no sms
				// element is never added to the list.
				countries.addEntry(currentCountry);
				clearText();
			} else if (tag.equalsIgnoreCase("status")) {
				countries.setStatus(getText().toString());
				clearText();
			} else {
				// Unrecognized tags still clear the text but report false.
				clearText();
				state = false;
			}
		}
		return state;
	}

	public EntryListResponse getCountries() {
		return countries;
	}
}
