/*
 * Lets one list hold both row kinds and tell them apart by isSection.
 */
package com.belrorix.voxox.ui.settings;

/**
 * A row of a settings list: either a section header or an action row.
 */
public interface SettingsItem {

	boolean isSection();
}
