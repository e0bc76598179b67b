/*
 * Builds a lookup of countries from an XML resource made of nested dict elements. Each dict one
 * level inside the outer one holds three string values: country code, name and dialing code. The
 * constructor drives the whole parse, and Country reads its own fields from the shared parser.
 * getSortedCountries then returns a name-sorted list with the "none" entry and an optional default
 * country moved to the front, and records how many leading entries are pinned.
 */
package com.belrorix.voxox.utils.sip;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CountryCodeList {
	
	private XmlResourceParser parser;
	/**
	 * Number of leading entries pinned by the last getSortedCountries call; it stays 0 until that
	 * method is called.
	 */
	private int pinnedCount = 0;
	/**
	 * Keyed by the country code exactly as read from the XML, trimmed but not case-folded; only
	 * countries with a non-empty dialing code are stored.
	 */
	private HashMap<String, Country> countriesByCode;
	/**
	 * Upper-cased first letters of every parsed country name, including countries left out of
	 * countriesByCode.
	 */
	private Set<String> initials;
	
	public CountryCodeList(XmlResourceParser xmlResourceParser) {
		 countriesByCode = new HashMap<String, Country>();
		 initials = new HashSet<String>();
		 
		 // Any parse failure, including I/O or XML errors, is rethrown unchecked, so a constructed
		 // list has finished loading.
		 try {
			parser = xmlResourceParser;
			 loadXml();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void loadXml() throws Exception {
		parser.next();

		int level = 0;
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// level counts open dict elements, and the outer dict takes it from 0 to 1, so a
				// dict opened at level 1 is a country entry. Country consumes events up to the
				// text of its third string, and this loop carries on from there until that dict's
				// end tag brings level back to 1.
				if ("dict".equals(parser.getName()) && level == 1) {
					addCountry(parser);
					level++;
				} else if ("dict".equals(parser.getName())) {
					level++;
				}
			}

			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if ("dict".equals(parser.getName())) {
					level--;
				}
			}
			parser.next();
		}

	}

	private void addCountry(XmlResourceParser xpp) throws Exception {
		Country c = new Country(xpp);

		if (!c.dialingCode.equals("")) {
			countriesByCode.put(c.countryCode, c);
		}

		// The "none" entry has no dialing code
		if (c.countryCode.equals("none")) {
			c.dialingCode = "";
		}

		// An empty country name makes charAt throw, which the constructor turns into a
		// RuntimeException.
		String start = String.valueOf(c.countryName.charAt(0)).toUpperCase();
		initials.add(start);
	}

	/**
	 * Ordered by name ignoring case; compareTo casts its argument, so comparing with anything but
	 * a Country throws ClassCastException.
	 */
	public static class Country implements Comparable {
		String countryCode;
		String countryName;
		String dialingCode;

		@Override
		public int compareTo(Object another) {
			return compareByName((Country) another);

		}

		/**
		 * Starts at a dict start tag; key elements and whitespace are skipped because only text
		 * that directly follows a string start tag is taken.
		 */
		public Country(XmlResourceParser xpp) throws Exception {
			int index = 0;
			boolean readString = false;

			// Reads the text of the next three <string> elements: code, name and dialing code
			while (index < 3) {
				xpp.next();
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					if ("string".equals(xpp.getName())) {
						readString = true;
					}
				}

				if (xpp.getEventType() == XmlPullParser.TEXT) {
					if (readString) {
						readField(index++, xpp);
						readString = false;
					}
				}

			}
		}

		private void readField(int index, XmlResourceParser xpp) {
			switch (index) {
			case 0:
				countryCode = xpp.getText().trim();
				break;

			case 1:
				countryName = xpp.getText().trim();
				break;

			case 2:
				dialingCode = xpp.getText().trim();
				break;

			}
		}

		public String getCountryName() {
			return countryName;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public String getDialingCode() {
			return dialingCode;
		}

		public int compareByName(Country c) {
			return countryName.compareToIgnoreCase(c.countryName);
		}

		@Override
		public String toString() {
			return "Country: " + countryName + ", CountryCode: " + countryCode
					+ ", DialingCode: " + dialingCode;
		}

	}

	/**
	 * Lower-cases the argument before lookup, so "US" and "us" both find a country stored under
	 * "us", while one stored as "US" is never found here; an unknown code yields "".
	 */
	public String getDialingCode(String countryCode) {
		Country c = countriesByCode.get(countryCode.toLowerCase());
		if (c != null) {
			return c.dialingCode;
		} else {
			return "";
		}
	}

	public int getPinnedCount() {
		return pinnedCount;
	}
	
	/**
	 * Order matters: pinNoneFirst resets and sets pinnedCount, which promoteCountry then uses as
	 * its insertion point. Example: with "none" present it goes to index 0 and pinnedCount becomes
	 * 1, and a default "fr" found at index 25 moves to index 1.
	 */
	public List<Country> getSortedCountries(String defaultCountryId) {
		List<Country> sortedCountries = new ArrayList<Country>(
				countriesByCode.values());
		Collections.sort(sortedCountries);

		pinNoneFirst(sortedCountries);
		promoteCountry(defaultCountryId, sortedCountries);
		return sortedCountries;
	}

	private void promoteCountry(String defaultCountryId, List<Country> sortedCountries) {
		if (defaultCountryId == null || defaultCountryId.trim().length() == 0) {
			return;
		}


		for (int i = 0; i < sortedCountries.size(); i++) {
			// Only positions after pinnedCount are searched, case-insensitively; the first match
			// is moved and the search stops.
			if (i > pinnedCount && sortedCountries.get(i).countryCode.equalsIgnoreCase(defaultCountryId)) {
				Country c = sortedCountries.remove(i);
				sortedCountries.add(pinnedCount, c);
				break;
			}
		}
	}

	private void pinNoneFirst(List<Country> sortedCountries) {
		pinnedCount = 0;


		Country none = getCountry("none");
		// Without a "none" entry getCountry returns null and remove finds nothing, so the list is
		// unchanged and pinnedCount stays 0. Because Country does not override equals, remove
		// matches the same instance taken from the map.
		if (sortedCountries.remove(none)) {
			sortedCountries.add(0, none);
			pinnedCount++;
		}
	}

	public Country getCountry(String key) {
		return countriesByCode.get(key);
	}

	/**
	 * Matches case-insensitively over a HashMap, so when two countries share a dialing code, map
	 * iteration order decides which is returned; no match returns null.
	 */
	public Country findByDialingCode(String dialingCode) {
		for (String key : countriesByCode.keySet()) {
			if (countriesByCode.get(key).dialingCode
					.equalsIgnoreCase(dialingCode)) {
				return countriesByCode.get(key);
			}
		}

		return null;
	}

	/**
	 * Example: initials {"F","B"} give ["", "B", "F"], with the empty string at index 0.
	 */
	public List<String> getInitials() {
		ArrayList<String> list = new ArrayList<String>(initials);
		Collections.sort(list);
		list.add(0, "");
		return list;
	}

}
