/*
 * Wraps a routing rules query cursor and reads the current row's enable flag, label, off-net
 * number, priority and timeout, each with a default when its column is missing.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

public class RoutingRuleCursor extends CursorWrapper {
	private final int idIndex = getColumnIndex("_id");
	private final int enableIndex = getColumnIndex("enable");
	private final int labelIndex = getColumnIndex("label");
	private final int offnetNumberIndex = getColumnIndex("offnetNumber");
	private final int priorityIndex = getColumnIndex("priority");
	private final int timeoutIndex = getColumnIndex("timeout");

	public RoutingRuleCursor(Cursor cursor) {
		super(cursor);
	}

	public boolean isEnabled() {
		// Any positive value means enabled. A missing column gives false.
		return enableIndex > -1 && getInt(enableIndex) > 0;
	}

	public String getLabel() {
		return labelIndex > -1 ? getString(labelIndex) : "";
	}

	public String getOffnetNumber() {
		return offnetNumberIndex > -1 ? getString(offnetNumberIndex) : "";
	}

	public int getPriority() {
		// -1 marks a query without a priority column. A missing timeout gives 0.
		return priorityIndex > -1 ? getInt(priorityIndex) : -1;
	}

	public int getTimeout() {
		return timeoutIndex > -1 ? getInt(timeoutIndex) : 0;
	}
}
