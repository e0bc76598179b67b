/*
 * Base for group replies: adds a groupId to the common reply fields. Its toString is built from
 * the runtime class name and fieldsString, which subclasses may override.
 */
package com.belrorix.voxox.api.response.group;

import com.belrorix.voxox.api.response.BaseResponse;

public class GroupItem extends BaseResponse {

	private String groupId;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}

	protected String fieldsString()
	{
		return " { groupId = " + getGroupId() + " } ";
	}

	@Override
	public String toString()
	{
		// For a ChatGroup with id 7, this gives "ChatGroup: {  { groupId = 7 } }".
		return this.getClass().getSimpleName() + ": { " + fieldsString() + "}";
	}

}
