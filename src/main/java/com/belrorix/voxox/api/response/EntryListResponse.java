/*
 * Extends the base reply with an ordered list of key/value entries that addEntry builds and
 * getValue reads by key.
 */
package com.belrorix.voxox.api.response;

import java.util.ArrayList;

public class EntryListResponse extends BaseResponse {

	private ArrayList<EntryListResponse.Param> entries = new ArrayList<EntryListResponse.Param>();
	
	
	public ArrayList<EntryListResponse.Param> getEntries() {
		return entries;
	}
	
	public void addEntry(EntryListResponse.Param entry){
		entries.add(entry);
	}
	
	/**
	 * Scans the entries in order and returns the value of the first one whose key equals the
	 * argument, or an empty string when none does. Every stored entry needs a non-null key.
	 */
	public String getValue(String key) {
		for (Param param : entries) {
			if (param.getKey().equals(key)) {
				return param.getValue();
			}
		}
		
		return "";
	}

	public static class Param {
		private String value, key, extra;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
		
		public void setExtra(String extra) {
			this.extra = extra;
		}
	}
}
