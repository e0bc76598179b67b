package com.belrorix.voxox.internal.datatypes;

import com.belrorix.voxox.internal.datatypes.RichMessageData.RichMessageType;

/**
 * Fax message object
 */

public class FaxMessage extends Message2 {

	/**
	 * Fax outcome, stored in the field named type and read through getStatus2; separate from
	 * MessageStatus.
	 */
	public enum FaxStatus {
		PARTIALLY, COMPLETE, FAILED
	}

	final private FaxStatus type;
	final private String subject;
	final private String fromDid;
	final private String fileName;
	final private String toDid;

	/*
	 * due to weird constructor requirements, please perform any validation
	 * needed in the BaseBuilder.buildFax()
	 */
	protected FaxMessage(BaseBuilder<?> b) {
		// The base constructor must run first; it copies the shared message fields from the same
		// builder.
		super(b);

		type = b.type;
		subject = b.subject;
		fromDid = b.fromDid;
		fileName = b.fileName;
		toDid = b.toDid;
	}

	/** GETTERS **/

	/**
	 * Returns the fax status
	 * 
	 * @return
	 */
	public FaxStatus getStatus2() {
		return this.type;
	}

	/**
	 * Returns the file name of this fax
	 * 
	 * @return
	 */
	public String getFileName() {
		// The display file name is held in subject, set through setSubject; the fileName field
		// holds the key returned by getFileNameKey.
		return subject;
	}

	/**
	 * Returns the sender's DID
	 * 
	 * @return
	 */
	public String getFromDid() {
		return fromDid;
	}

	/**
	 * Returns the file name key
	 * 
	 * @return
	 */
	public String getFileNameKey() {
		return fileName;
	}

	/**
	 * Returns the DID of the recipient
	 * 
	 * @return
	 */
	public String getToDid() {
		return toDid;
	}

	/**
	 * Copies the current message and modifies status
	 * 
	 * @param stat
	 * @return instance of edited FaxMessage
	 */
	@Override
	public Message2 withStatus(MessageStatus stat) {
		// buildFax only fills defaults and never throws on missing fields, so this copy always
		// succeeds.
		return new Builder(this).setStatus(stat).buildFax();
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
		// data must not be null; its JSON form replaces the body before status and
		// attachment are applied.
		return new Builder(this).setBody(data.toJsonString())
				.setStatus(status).setAttachment(data).buildFax();
	}

	@Override
	public Message2 withStatusAndTranslation(MessageStatus status,
			String translation) {
		// Returns the same instance; both the status and the translation are ignored.
		return this;// not implemented for FaxMessage
	}

	@Override
	public String toString() {

		StringBuffer buff = new StringBuffer();

		buff.append("{ ")
				.append("{type : "
						+ (this.getType() != null ? this.getType().toString()
								: "null") + "} ")
				.append("{from did : " + this.getSender() + "} ")
				.append("{to did : " + this.getRecipient() + "} ")
				.append("{body : " + this.getBody() + "} ")
				.append("{time stamp server : " + this.getExpiry() + "} ")
				.append("{creation time stamp local : " + this.getTimestamp()
						+ "} ").append("{Id : " + this.getThread() + "} ")
				.append("{direction : "
						+ (this.getDirection() != null ? this.getDirection()
								.toString() : "null") + "} ")
				.append("{file name : " + (this.getFileName() != null ? this.getFileName() : "null")+ "} ")
				.append("{status : "
						+ (this.getStatus() != null ? this.getStatus()
								.toString() : "null") + "} ").append("} ");
		return buff.toString();
	}

	/**
	 * Concrete builder that closes the self-typed generic chain so setters return Builder.
	 */
	public static class Builder extends BaseBuilder<Builder> {
		@Override
		public FaxMessage buildFax() {
			return super.buildFax();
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
		protected Builder(FaxMessage msg) {
			getBuilder()
					.setType(msg.getType())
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
					.setStatus2(msg.getStatus2()).setSubject(msg.getFileName())
					.setFromDid(msg.getFromDid())
					.setToDid(msg.getToDid())
					.setFileName(msg.getFileNameKey());
		}
	}

	/**
	 * Self-typed generic so inherited setters return the subclass builder and calls can be
	 * chained.
	 */
	public static abstract class BaseBuilder<T extends BaseBuilder<T>> extends
			MessageBuilder<T> {
		private FaxStatus type;
		private String subject;
		private String fromDid;
		private String fileName;
		private String toDid;

		protected BaseBuilder() {
		}

		/**
		 * Set fax status;
		 * 
		 * @return
		 */
		public T setStatus2(FaxStatus type) {
			this.type = type;
			return self();
		}

		/**
		 * Set name of file
		 * 
		 * @return
		 */
		public T setSubject(String fileName) {
			this.subject = fileName;
			return self();
		}

		public T setFromDid(String fromDid) {
			this.fromDid = fromDid;
			return self();
		}

		public T setFileName(String fileName) {
			this.fileName = fileName;
			return self();
		}

		public T setToDid(String toDid) {
			this.toDid = toDid;
			return self();
		}

		/**
		 * Unlike buildChat, no timestamp or status default is applied; only the type and a missing
		 * attachment are set.
		 */
		public FaxMessage buildFax() {
			// set type

			super.setType(MessageType.FAX);
			// A NONE-type attachment replaces null, so a built fax always has an attachment.
			if (super.attachment == null)
				super.setAttachment((new RichMessageData.RichMessageDataBuilder())
						.setType(RichMessageType.NONE).build());

			FaxMessage msg = new FaxMessage(this);
			// the result of this check is not enforced
			if (msg.getDirection() != null
					&& msg.getDirection() != Direction.ALL
					&& msg.getRecipient() != null
					&& msg.getBody() != null && msg.getStatus() != null
					&& msg.getType() != null && msg.getSender() == null) {
			}
			return msg;
		}
	}
}
