/*
 * Extends the base reply with a growing list of messages to delete. Each addMessages call appends
 * its whole list, and getMessages returns that same backing list.
 */
package com.belrorix.voxox.api.response;

import com.belrorix.voxox.services.DeleteMessagesIntentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageListResponse extends BaseResponse {

	private ArrayList<DeleteMessagesIntentService.MessageToDelete> messages = new ArrayList<DeleteMessagesIntentService.MessageToDelete>();;
	
	public void addMessages(List<DeleteMessagesIntentService.MessageToDelete> list) {
		messages.addAll(list);
	}
	
	public Collection<DeleteMessagesIntentService.MessageToDelete> getMessages() {
		return messages;
	}

}
