/*
 * Group reply carrying GroupInfo numbers. addNumber skips null, and getNumbers returns the same
 * backing list.
 */
package com.belrorix.voxox.api.response.group;

import com.belrorix.voxox.internal.datatypes.GroupInfo;

import java.util.ArrayList;
import java.util.Collection;

public class NumbersGroup extends GroupItem {

	private ArrayList<GroupInfo> numbers = new ArrayList<GroupInfo>();

	public void addNumber(GroupInfo number) {
		if (number != null) {
			numbers.add(number);
		}
	}

	public Collection<GroupInfo> getNumbers() {
		return numbers;
	}
}
