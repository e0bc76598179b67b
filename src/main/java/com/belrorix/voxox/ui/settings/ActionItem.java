/*
 * Immutable row data with a public title and details; isSection returning false sets it apart from
 * HeaderItem.
 */
package com.belrorix.voxox.ui.settings;

/**
 * A settings row with a title and a details text.
 */
public class ActionItem implements SettingsItem {

	public final String title;
	public final String details;

	public ActionItem(String title, String details) {
		this.title = title;
		this.details = details;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
