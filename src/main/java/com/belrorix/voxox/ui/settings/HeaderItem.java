/*
 * Immutable title holder that reports itself as a section, so list code can draw it apart from
 * action rows.
 */
package com.belrorix.voxox.ui.settings;

/**
 * A section header row of a settings list.
 */
public class HeaderItem implements SettingsItem {

	private final String title;

	public HeaderItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
