/*
 * Collects per-message results of a batch status update into a MessageListResponse. startElement
 * marks the start of each element whose name contains "key_". Until that element closes, handleTag
 * passes field tags to handleField, which stores messageId, messageType and updated. The closing
 * key_ tag turns those values into one MessageToDelete. The closing updateMessageStatusBatch tag
 * hands the whole list to the model, so it must come after every entry.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.MessageListResponse;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.services.DeleteMessagesIntentService.MessageToDelete;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MessageStatusBatchParser extends ResponseParser<MessageListResponse> {
	// True while parsing the fields of a single "key_N" element
	private boolean inKeyElement;
	/**
	 * These values are not reset between entries, so an entry that lacks a field keeps the
	 * previous entry's value.
	 */
	private String messageId;
	private MessageType messageType;
	private MessageStatus status;
	private MessageToDelete.UpdateStatus updated;
	private List<MessageToDelete> statusUpdates = new ArrayList<MessageToDelete>();

	@Override
	protected void createModel() {
		model = new MessageListResponse();
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		// Matches any element whose local name contains "key_", for example "key_0" or "key_12".
		if (localName.contains("key_")) {
			inKeyElement = true;
		}
	}

	@Override
	public boolean handleTag(final String tag) {
		boolean state = super.handleTag(tag);
		if (!state) {
			// Inside an entry every tag is reported as handled, whatever handleField returns.
			if (inKeyElement) {
				handleField(tag);
				state = true;
			} else if ("updateMessageStatusBatch".equalsIgnoreCase(tag)) {
				model.addMessages(statusUpdates);
				state = true;
			} else {
				state = false;
			}
			clearText();
		}
		return state;
	}

	private boolean handleField(final String tag) {
		boolean state = true;
		if (tag.contains("key_")) {
			// The closing key_ tag ends the entry, so it must come after that entry's field tags.
			statusUpdates.add(new MessageToDelete(messageId, messageType, status, updated));
			inKeyElement = false;
		} else if ("messageId".equalsIgnoreCase(tag)) {
			messageId = getText().toString();
		} else if ("messageType".equalsIgnoreCase(tag)) {
			messageType = Message2.typeFromCode(text.toString());
		} else if ("updated".equalsIgnoreCase(tag)) {
			// Text other than "0" or "1" leaves updated at its previous value.
			if ("0".equalsIgnoreCase(getText().toString())) {
				updated = MessageToDelete.UpdateStatus.NOT_UPDATED;
			} else if ("1".equalsIgnoreCase(getText().toString())) {
				updated = MessageToDelete.UpdateStatus.UPDATED;
			}
		} else {
			state = false;
		}
		return state;
	}
}
