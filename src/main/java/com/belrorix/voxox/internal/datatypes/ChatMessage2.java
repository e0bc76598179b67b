package com.belrorix.voxox.internal.datatypes;

import com.belrorix.voxox.internal.datatypes.RichMessageData.RichMessageType;

import java.io.File;

/**
 * Chat message object
 */

public final class ChatMessage2 extends Message2 {

	/**
	 * Chat-specific kind, kept apart from the base MessageType, which buildChat always sets to
	 * CHAT for this class.
	 */
	public enum ChatType {
		CHAT, GROUP_CHAT
	}

	/**
	 * All fields are final and copied from the builder once, so every change goes through a new
	 * Builder and produces a new message.
	 */
	final private ChatType type;
	final private String subject;
	final private String toJid;
	final private String fromJid;
	final private String threadJid;
	final private String thread;
	final private boolean carbon;

	/*
	 * due to weird constructor requirements, please perform any validation
	 * needed in the BaseBuilder.buildChat()
	 */
	private ChatMessage2(BaseBuilder<?> b) {
		// The base constructor must run first; it copies the shared message fields from the same
		// builder.
		super(b);

		type = b.type;
		subject = b.subject;
		toJid = b.toJid;
		fromJid = b.fromJid;
		threadJid = b.threadJid;
		thread = b.thread;
		carbon = b.carbon;
	}

	/** GETTERS **/

	/**
	 * Returns the chat type
	 * 
	 * @return
	 */
	public ChatType getType2() {
		return this.type;
	}

	/**
	 * Returns the subject of this ChatMessage
	 * 
	 * @return
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Returns the sender's JID
	 * 
	 * @return
	 */
	public String getFromJid() {
		return fromJid;
	}

	/**
	 * Returns the XMPP JID of the recipient
	 * 
	 * @return
	 */
	public String getToJid() {
		return toJid;
	}

	/**
	 * Returns the thread id assigned to this message
	 * 
	 * @return
	 */
	public String getThreadJid() {
		return threadJid;
	}

	/**
	 * Returns thread for this ChatMessage2
	 * 
	 * @return
	 */
	public String getThread2() {
		return thread;
	}

	/**
	 * Is this message is copy of the conversation init by another client
	 * 
	 * @return
	 */
	public boolean isCarbon() {
		return carbon;
	}

	/**
	 * Returns party id for this message, based on direction of the message
	 * 
	 * @return party jid
	 */
	public String getPeerJid() {
		// Inbound messages yield the sender JID; any other direction, null included, yields the
		// recipient JID.
		return isInbound() ? getFromJid() : getToJid();
	}

	/**
	 * Copies the current message and modifies status
	 * 
	 * @param stat
	 * @return instance of edited ChatMessage2
	 */
	@Override
	public Message2 withStatus(MessageStatus stat) {
		// buildChat runs its defaults and checks again on the copy, so this can throw
		// IllegalStateException.
		return new Builder(this).setStatus(stat).buildChat();
	}

	/**
	 * Copies the current message and modifies status and attachment
	 * 
	 * 
	 * @param status
	 * @param data
	 * @return
	 */
	@Override
	public Message2 withStatusAndAttachment(MessageStatus status,
			RichMessageData data) {
		// data must not be null; its JSON form replaces the body before the status and
		// attachment are applied.
		return new Builder(this).setBody(data.toJsonString())
				.setStatus(status).setAttachment(data).buildChat();
	}

	@Override
	public Message2 withStatusAndTranslation(MessageStatus status,
			String translation) {
		// Delegates so callers of the concrete class get a ChatMessage2 back without a cast.
		return withTranslation(status, translation);
	}

	public ChatMessage2 withTranslation(MessageStatus status,
			String translation) {
		return new Builder(this).setTranslation(translation).setStatus(status)
				.buildChat();
	}

	public ChatMessage2 withPeerJid(String jid) {
		Builder b = new Builder(this);
		// Inbound messages get a new sender, all others a new recipient.
		if (this.isInbound())
			b.setSender(jid);
		else
			b.setRecipient(jid);
		return b.buildChat();
	}

	@Override
	public String toString() {
		// Stays null for any attachment type other than LOCATION, IMAGE and VIDEO, and is then
		// printed as "null".
		String richData = null;
		StringBuffer buff = new StringBuffer();
		RichMessageData data = getAttachment();

		if (data != null) {
			if (data.getType() == RichMessageType.LOCATION) {
				richData = data.getType() + ": lat=" + data.getLatitude()
						+ ", lon=" + data.getLongitude() + ", address="
						+ data.getAddress();
			} else if (data.getType() == RichMessageType.IMAGE
					|| data.getType() == RichMessageType.VIDEO) {
				// Either path may be null, so each is guarded before getAbsolutePath is called.
				File t = data.getThumbnailPath();
				File f = data.getFilePath();
				richData = data.getType()
						+ ": url="
						+ data.getFileUrl()
						+ ", thumbnail url="
						+ data.getThumbnailUrl()
						+ ", path="
						+ ((t == null) ? null : t.getAbsolutePath())
						+ ", thumbnail path="
						+ ((f == null) ? null : f.getAbsolutePath());

			}
		}
		buff.append("{ ").append("{type : "
				+ (this.getType() != null ? this.getType().toString() : "null")
				+ "} ").append("{from jid : " + this.getFromJid() + "} ")
				.append("{to jid : " + this.getToJid() + "} ")
				.append("{thread : " + this.getThread2() + "} ")
				.append("{subject : " + this.getSubject() + "} ")
				.append("{body : " + this.getBody() + "} ")
				.append("{translate : " + this.getTranslation() + "} ")
				.append("{creation time stamp local : " + this.getTimestamp()
						+ "} ")
				.append("{direction : "
						+ (this.getDirection() != null ? this.getDirection()
								.toString() : "null") + "} ")
				.append("{rich data : " + (richData == null ? "null" : richData)
						+ "} ")
				.append("{status : " + (this.getStatus()!=null?this.getStatus().toString():"null") + "{is carbon: " + (this.isCarbon()?"yes":"no") + "} } ");
		return buff.toString();
	}

	/**
	 * Concrete builder that closes the self-typed generic chain so setters return Builder.
	 */
	public static class Builder extends BaseBuilder<Builder> {
		@Override
		public ChatMessage2 buildChat() {
			return super.buildChat();
		}

		@Override
		protected Builder self() {
			return getBuilder();
		}

		protected Builder getBuilder() {
			return this;
		}

		public Builder() {
		}

		/** Constructor used for editing existing message **/
		private Builder(ChatMessage2 msg) {
			getBuilder().setType(msg.getType())
			// message fields
					.setSender(msg.getSender())
					.setRecipient(msg.getRecipient())
					.setThread(msg.getThread())
					.setTranslation(msg.getTranslation())
					.setBody(msg.getBody())
					.setDirection(msg.getDirection())
					.setPriority(msg.getPriority())
					.setTimestamp(msg.getTimestamp())
					.setExpiry(msg.getExpiry()).setStatus(msg.getStatus())
					.setAttachment(msg.getAttachment())
					.setDeliveryTime(msg.getDeliveryTime())
					// msg data fields
					.setType2(msg.getType2())
					.setSubject(msg.getSubject())
					.setFromJid(msg.getFromJid())
					.setToJid(msg.getToJid())
					.setThreadJid(msg.getThreadJid())
					.setThread2(msg.getThread2())
					.setCarbon(msg.isCarbon());
		}
	}

	/**
	 * Self-typed generic so inherited setters return the subclass builder and calls can be
	 * chained.
	 */
	public static abstract class BaseBuilder<T extends BaseBuilder<T>> extends
			MessageBuilder<T> {
		private ChatType type;
		private String subject;
		private String toJid;
		private String fromJid;
		private String threadJid;
		private String thread;
		/**
		 * Messages are not carbon copies unless the caller says so.
		 */
		private boolean carbon = false;

		protected BaseBuilder() {
		}

		/**
		 * Set chat type
		 * 
		 * @return
		 */
		public T setType2(ChatType type) {
			this.type = type;
			return self();
		}

		public T setSubject(String subject) {
			this.subject = subject;
			return self();
		}

		public T setToJid(String toJid) {
			this.toJid = toJid;
			return self();
		}

		public T setFromJid(String fromJid) {
			this.fromJid = fromJid;
			return self();
		}

		public T setThreadJid(String threadJid) {
			this.threadJid = threadJid;
			return self();
		}

		public T setThread2(String thread) {
			this.thread = thread;
			return self();
		}

		public T setCarbon(boolean carbon) {
			this.carbon = carbon;
			return self();
		}

		/** ChatMessage2 doesn't allow a MessageDirection.ALL **/
		public ChatMessage2 buildChat() {
			// set type

			super.setType(MessageType.CHAT);

			// set defaults
			if (super.timestamp == 0L)
				super.setTimestamp(System.currentTimeMillis());
			// Defaults are filled before the constructor: a zero timestamp was replaced by the
			// current time above, and a null status becomes NEW.
			if (super.status == null)
				super.setStatus(MessageStatus.NEW);
			// A NONE-type attachment replaces null, so a built message always has an attachment.
			if (super.attachment == null)
				super.setAttachment((new RichMessageData.RichMessageDataBuilder())
						.setType(RichMessageType.NONE).build());

			// The object is built first because the checks below read its getters; on failure it
			// is discarded.
			ChatMessage2 msg = new ChatMessage2(this);
			if ((msg.getDirection() == null)
					|| (msg.getDirection() == Direction.ALL)
					|| msg.getToJid() == null || msg.getFromJid() == null
					|| msg.getStatus() == null
					|| msg.getBody() == null) {
				// Thrown without a message when the direction is null or ALL, or the to JID, from
				// JID, status or body is null.
				throw new IllegalStateException();
			}
			return msg;
		}
	}
}
