package com.belrorix.voxox.internal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.services.DeleteMessagesIntentService;
import com.belrorix.voxox.services.GetCallHistoryIntentService;
import com.belrorix.voxox.services.GetDataSummaryIntentService;
import com.belrorix.voxox.services.GetMessagesHistoryIntentService;
import com.belrorix.voxox.services.UpdateMessageStatusIntentService;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.http.FileDownloadTask2;
import com.belrorix.voxox.utils.http.MediaCollectionTask;
import com.belrorix.voxox.utils.http.MessageSendTask;
import com.belrorix.voxox.utils.http.MultipartPostTask;
import com.belrorix.voxox.utils.http.NumberLookupTask;
import com.belrorix.voxox.utils.sip.MissedCallCounter;
import com.belrorix.voxox.xml.handler.SipPushCallResponseParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Messages Manager
 */
public enum MessagesManager {
    INSTANCE;

    /**
     * Process incoming message
     */
    public void onMessageReceived(Message message) {
        String msgBody = message.getBody();

        // Parse and JSON failures are printed and the push is dropped, with no broadcast and no
        // throttle record.
        try {
            SipPushCallResponseParser parser = parseSipPush(msgBody);

            // Ensure that this is a voip message
            if ("sipcall".equals(parser.getCallId())) {
                // Right XML response received - handle accordingly
                String sipServerHost = parser.getHttpListenerId();
                // Every ":5061" in the address becomes ":443", so "sip:host:5061" turns into
                // "sip:host:443"; an address without ":5061" is left unchanged.
                String sipAddress = parser.getSipAddress().replace(":5061", ":443");
                String voxoxNumber = parser.getRingDuration();
                // Both this value and voxoxNumber must be decimal text, because Long.valueOf below
                // throws NumberFormatException for anything else and none of the catches handles
                // it. For example, "30" is recorded as 30000 ms.
                String seconds = parser.getCallTime2();

                // record throttle that PUSH was received
                MissedCallCounter.recordThrottleEvent("XMPP", Long.valueOf(seconds) * 1000L, System.currentTimeMillis(), Long.valueOf(voxoxNumber));

                // Send callback to UI to display call screen
                SipManager.INSTANCE.sendPushCallBroadcast(VoxoxApp.getInstance(), seconds, sipAddress, sipServerHost, voxoxNumber);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse XMPP SIP push call response
     *
     * @return parsed (XML) response
     */
    private SipPushCallResponseParser parseSipPush(String msgBody) throws ParserConfigurationException,
            SAXException, IOException, JSONException {
        // When the body is null or the trimmed body does not start with '<', this handler is
        // returned without having parsed anything.
        SipPushCallResponseParser parser = new SipPushCallResponseParser();

        // Only bodies that start as XML are parsed
        if ( msgBody != null && msgBody.trim().startsWith( "<" ) ) {
            // Namespace aware, so that the handler gets each tag's localName.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader xmlReader = factory.newSAXParser().getXMLReader();
            // Do not resolve external entities where the parser supports turning them off
            try {
                // These features have to be set before parse is called. If the reader rejects
                // them, parsing still goes ahead with its default entity handling.
                xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            } catch ( SAXException ignored ) {
                // feature not recognized or supported by this parser
            }
            // The handler is attached before parsing so that the SAX callbacks fill in this same
            // object, which is then returned.
            xmlReader.setContentHandler( parser );

            // Send data stream containing XML response to parser ans associated parsing
            ByteArrayInputStream messageIn = new ByteArrayInputStream( msgBody.getBytes( "UTF-8" ) );
            xmlReader.parse( new InputSource( messageIn ) );
        }

        return parser;
    }

    /**
     * Process the outgoing message, upload attachment if required.
     * Dispatches the appropriate broadcast to send the message
     */
    public void processOutgoing(Context context, Message2 messageUnread) {
        // Only a NEW message is stored and counted as unread here. RETRY and SCHEDULED messages
        // are only sent, never saved again.
        Message2.MessageStatus status = messageUnread.getStatus();
        if (Message2.MessageStatus.NEW == status) {
            DatabaseManager.INSTANCE.saveMessage(messageUnread);
            DatabaseManager.INSTANCE.broadcastUnreadCount(1);
        }

        // While offline, every status becomes PENDING, including a NEW message that was saved just
        // above.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Any other status, for example UPLOADING or PENDING, is neither sent nor changed
            // here.
            if (Message2.MessageStatus.NEW == status || Message2.MessageStatus.RETRY == status || Message2.MessageStatus.SCHEDULED == status) {
                // Check if we have an image that must be uploaded
                RichMessageData rmd = messageUnread.getAttachment();
                if (rmd != null && (rmd.getType() == RichMessageData.RichMessageType.IMAGE || rmd.getType() == RichMessageData.RichMessageType.VIDEO || rmd.getType() == RichMessageData.RichMessageType.CONTACT)) {
                    // The status is set to UPLOADING before the upload task starts, so that a
                    // repeated call for this message no longer matches the statuses above.
                    DatabaseManager.INSTANCE.updateMessageStatus(messageUnread.getTimestamp(), Message2.MessageStatus.UPLOADING);
                    uploadAttachment(messageUnread, rmd, context);
                } else if ( rmd != null && rmd.getType() == RichMessageData.RichMessageType.PDF ) {
                    DatabaseManager.INSTANCE.updateMessageStatus(messageUnread.getTimestamp(), Message2.MessageStatus.UPLOADING);

                    // Upload PDF file to the server
                    MultipartPostTask uploadTask = new MultipartPostTask(context, messageUnread.getTimestamp(), messageUnread.getRecipient(), messageUnread.getSender());
                    uploadTask.execute(rmd.getThumbnailPath());
                } else if (!translateIfNeeded(context, messageUnread)) {
                    // When translateIfNeeded starts a translation, no dispatch happens in this
                    // method.
                    notifyAndDispatch(context, messageUnread);
                }
            }
        } else {
            DatabaseManager.INSTANCE.updateMessageStatus(messageUnread.getTimestamp(), Message2.MessageStatus.PENDING);
        }
    }

    /**
     * Handle successful MMS delivery request.
     * Dispatches Internal Intent so the UI can update
     */
    public void handleSentMessage(Context context, Message2 message) {
        if (message.isGroupMessage()) {
            // For a group message, the body is passed on as the direct recipient.
            String directRecipient = message.getBody();
            DatabaseManager.INSTANCE.updateMessageFilesWithBody(message.getTimestamp(), message.getAttachment(), true, directRecipient);
        } else {
            DatabaseManager.INSTANCE.updateMessageFiles(message.getTimestamp(), message.getAttachment(), true);
        }

        // update message status
        notifyAndDispatch(context, message);
    }

    /**
     * Saves a message within the database and broadcasts the appropriate
     * notification so the UI can refresh.
     */
    public void saveAndNotify(Context context, Message2 message) {
        DatabaseManager.INSTANCE.updateTranslatedMessage(message.getTimestamp(), message);
        notifyAndDispatch(context, message);
    }

    /**
     * Records the sent message and dispatches it according to its type.
     */
    private void notifyAndDispatch(Context context, Message2 messageToSend) {
        AnalyticsTracker.getInstance().recordMessageSent(messageToSend);
        // The order of these checks matters: a message that reports as SMS is sent as SMS even if
        // it is also a group message. A message that matches none of the three is counted in
        // analytics but never dispatched.
        if (messageToSend.isSms()) {
            sendSmsBroadcast(context, messageToSend.getTimestamp());
        } else if (messageToSend.isGroupMessage()) {
            sendSmsBroadcastForGroup(context, messageToSend.getTimestamp());
        } else if (messageToSend.isChat()) {
            sendChatBroadcast(messageToSend.getTimestamp());
        }
    }

    public void updateFiles(long id, final RichMessageData attachment, boolean isContact) {
        DatabaseManager.INSTANCE.updateMessageFiles(id, attachment, isContact);
    }

    public void updateFilesWithBody(long id, RichMessageData attachment, boolean isContact, String body) {
        DatabaseManager.INSTANCE.updateMessageFilesWithBody(id, attachment, isContact, body);
    }

    public void updateStatus(long messageTimestamp, Message2.MessageStatus newStatus) {
        DatabaseManager.INSTANCE.updateMessageStatus(messageTimestamp, newStatus);
    }

    public void updateStatusAndId(long messageTimestamp, Message2.MessageStatus newStatus, String id) {
        DatabaseManager.INSTANCE.updateMessageStatusAndId(messageTimestamp, newStatus, id);
    }

    public void updateMessageStatusAndSend(long messageTimestamp, String id, Message2.MessageType type, Message2.MessageStatus newStatus) {
        // The local row is updated before the service is started, using the same id and status
        // that are sent.
        DatabaseManager.INSTANCE.updateMessageStatusAndId(messageTimestamp, newStatus, id);
        // The type and status are passed to the service as codes from Message2, not as enum names.
        String messageType = Message2.typeToCode(type);
        String messageStatus = Message2.statusToCode(newStatus);
        Context context = VoxoxApp.getInstance();
        Intent intent = new Intent(context, UpdateMessageStatusIntentService.class);
        intent.putExtra("updateMessageType", messageType);
        intent.putExtra("updateMessageId", id);
        intent.putExtra("updateMessageStatus", messageStatus);
        context.startService(intent);
    }

    public void updateStatusAndServerTime(long messageTimestamp, long msgTimestamp, Message2.MessageStatus newStatus) {
        DatabaseManager.INSTANCE.updateMessageStatusAndServerTime(messageTimestamp, msgTimestamp, newStatus);
    }

    public void updateStatusServerTimeAndId(long messageTimestamp, long msgTimestamp, Message2.MessageStatus newStatus, String id) {
        DatabaseManager.INSTANCE.updateMessageStatusServerTimeAndId(messageTimestamp, msgTimestamp, newStatus, id);
    }

    public void updateMessage(long messageTimestamp, Message2 message) {
        DatabaseManager.INSTANCE.updateTranslatedMessage(messageTimestamp, message);
    }

    public void markDeliveredIfPending(long messageTimestamp) {
        Message2 message = getMessage(messageTimestamp);
        // An unknown timestamp is ignored. A message that is already READ or DELETED is never set
        // back to delivered.
        if (message != null && (message.getStatus() != Message2.MessageStatus.READ) && (message.getStatus() != Message2.MessageStatus.DELETED)) {
            DatabaseManager.INSTANCE.markMessageDelivered(messageTimestamp);
        }
    }

    public void markReadIfNotDeleted(long messageTimestamp) {
        Message2 message = getMessage(messageTimestamp);
        // A missing message is ignored, and a DELETED message is never marked read.
        if (message != null && (message.getStatus() != Message2.MessageStatus.DELETED)) {
            DatabaseManager.INSTANCE.markMessageRead(messageTimestamp);
        }
    }

    /**
     * Send a lookup request. Upon success, process the (modified) message for translation and storage.
     */
    public void lookupAndProcess(Message2 message) {
        // This cast assumes a chat message; any other Message2 throws ClassCastException.
        String jid = ((ChatMessage2) message).getPeerJid();
        String contactByNumber = ContactManager.INSTANCE.findContactByNumber(jid);
        // Numbers with no known contact are handed to NumberLookupTask. Known numbers get the
        // contact value as the peer JID and are processed as a single message that closes its own
        // batch.
        if (contactByNumber == null) {
            NumberLookupTask numberLookupTask = new NumberLookupTask(message);
            numberLookupTask.execute();
        } else {
            message = ((ChatMessage2) message).withPeerJid(contactByNumber);
            processMessage(message, 1, true);
        }
    }

    /**
     * Main processing for a message. First attempts to translate the message. If it's not
     * translatable, just save it. Download any image attachments.
     *
     * @return true if message saved to database
     */
    public boolean processMessage(Message2 message, int messageCount, boolean shouldClose) {
        boolean saved = false;
        boolean translated = false;
        MessageTranslationProperties properties = findTranslationProperties(message);

        AnalyticsTracker.getInstance().recordMessageReceived(message);

        // Translation applies only to inbound messages that have a body and whose properties are
        // enabled for inbound.
        if (properties != null && properties.isEnabled() && properties.appliesTo(Message2.Direction.INBOUND) && message.isInbound() && message.getBody() != null) {
            if (isTranslatable(message)) {
                // Save the message to the database immediately, then translate it
                DatabaseManager.INSTANCE.saveMessage(message);
                String fallbackLanguage = properties.getFallbackLanguage();
                String displayLanguage = properties.getDisplayLanguage();
                MessageSendTask translateTask = new MessageSendTask(null, message, fallbackLanguage, displayLanguage);
                translateTask.execute();
                // Setting translated suppresses the unread count broadcast further down.
                translated = true;
            } else {
                saved = DatabaseManager.INSTANCE.saveMessage(message);
                // This is called for any message; downloadAttachment itself filters out everything
                // except image and video.
                downloadAttachment(message, true);

                // send an update message if this is a group message
                if (message.isGroupMessage()) {
                    AccountManager.INSTANCE.handleUpdate(message);
                }
            }
        } else {
            saved = DatabaseManager.INSTANCE.saveMessage(message);
            downloadAttachment(message, true);

            if (message.isGroupMessage()) {
                AccountManager.INSTANCE.handleUpdate(message);
            }
        }

        if (shouldClose && !translated) {
            DatabaseManager.INSTANCE.broadcastUnreadCount(messageCount);
        }

        if (saved) {
            // A notification is shown only for a batch of one. In larger batches, processMessages
            // decides which message gets the notification.
            if (messageCount == 1) {
                new NotificationHelper().notifyForMessage(message);
            }
        }

        return saved;
    }

    public void processMessages(List<Message2> messages) {
        int count = messages.size();
        // An empty batch still broadcasts an unread count of 0.
        if (count == 0) {
            DatabaseManager.INSTANCE.broadcastUnreadCount(0);
        } else if (count == 1) {
            processMessage(messages.get(0), 1, true);
        } else {
            // lastInbound holds the first message in the list that is both inbound and new, or
            // null if there is none.
            Message2 lastInbound = findFirstInbound(messages);

            for (int i = 0; i < count; i++) {
                // Only the last message closes the batch, so the unread count is broadcast once
                // with the size of the whole batch. With three messages, for example, 3 is
                // broadcast after the third one. If that last message goes to translation, no
                // count is broadcast for the batch.
                boolean shouldClose = i == (count - 1);
                Message2 message = messages.get(i);
                boolean saved = processMessage(message, count, shouldClose);

                // Messages are compared by reference, so at most one notification is shown per
                // batch, and only if that message was saved.
                if (lastInbound != null && lastInbound == message) {
                    if (saved) {
                        new NotificationHelper().notifyForMessage(lastInbound);
                    }
                }
            }
        }
    }

    private Message2 findFirstInbound(List<Message2> messages) {
        for (final Message2 candidate : messages) {
            if (candidate.isInbound() && candidate.isNew()) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Retrieve the message from the database that matches the ID.
     *
     * @param messageTimestamp the entry to lookup
     * @return a new message, otherwise null
     */
    public Message2 getMessage(final long messageTimestamp) {
        return DatabaseManager.INSTANCE.getMessageByTimestamp(messageTimestamp);
    }

    /**
     * Retrieve the cursor that matches the contact phone number.
     *
     * @param phoneContactNumber the phone number to lookup
     */
    public Cursor getContactMessages(String phoneContactNumber, Context context) {
        return DatabaseManager.INSTANCE.getMessagesForContact(phoneContactNumber, context);
    }

    /**
     * Retrieve the cursor that matches the contact group id.
     *
     * @param contactGroupId the contact group id to lookup
     */
    public Cursor getContactGroupMessages(int contactGroupId, Context context) {
        return DatabaseManager.INSTANCE.getMessagesForContactGroup(contactGroupId, context);
    }

    /**
     * Retrieve the cursor that matches the group jid.
     *
     * @param groupJid the group id to lookup
     */
    public Cursor getGroupMessages(String groupJid, Context context) {
        return DatabaseManager.INSTANCE.getMessagesForGroup(groupJid, context);
    }

    /**
     * Sends a broadcast for the given message to notify the necessary components within the app
     */
    private void sendSmsBroadcast(Context context, final long messageTs) {
        Intent sendIntent = new Intent("com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE");
        sendIntent.putExtra("VoxoxInternalMessageKey", messageTs);
        LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
    }

    /**
     * Hands the chat message with the given ID to the XMPP service for sending
     *
     * @param messageId the message id to send
     */
    private void sendChatBroadcast(final long messageId) {
        Intent sendIntent = new Intent("com.belrorix.voxox.internal.MessagesManager.SEND_CHAT_MESSAGE");
        sendIntent.putExtra("VoxoxInternalMessageKey", messageId);
        XmppService.sendIntent(sendIntent, 0);
    }

    /**
     * Sends a broadcast for the given group message to notify the necessary components within the app
     */
    private void sendSmsBroadcastForGroup(Context context, final long messageId) {
        Intent sendIntent = new Intent("com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE");
        sendIntent.putExtra("VoxoxInternalMessageKey", messageId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
    }

    /**
     * Uploads the attachment to a remote servlet: the thumbnail, followed by the
     * original file when there is one
     */
    private void uploadAttachment(Message2 message, RichMessageData attachment, final Context context) {
        File originalFile = attachment.getFilePath();
        if (originalFile == null) {
            MediaCollectionTask uploadThumbnail = new MediaCollectionTask(context, attachment.getType(), message.getTimestamp());
            uploadThumbnail.execute(attachment.getThumbnailPath());
        } else {
            MediaCollectionTask uploadThumbnail = new MediaCollectionTask(context, attachment.getType(), message.getTimestamp());
            uploadThumbnail.execute(attachment.getThumbnailPath(), originalFile);
        }
    }

    /**
     * Returns the stored latest timestamp.
     * Otherwise returns date 30 days in the past
     */
    private long resolveLatestTimestamp(Message2.MessageType type, Message2.Direction dir, Context context) {
        long latestDate = SessionManager.INSTANCE.getLatestTimestamp(context);

        // A stored value of zero or less means no timestamp is kept. The fallback is 720 hours
        // before now, which is 2,592,000,000 ms. Because adding hours is absolute time arithmetic,
        // the chosen zone does not change the resulting epoch value.
        if (latestDate <= 0) {
            // just set the latestDate to be 30 days in the past for now
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("PST"));
            calendar.add(Calendar.HOUR, -(24*30));
            latestDate = calendar.getTimeInMillis();
        }

        return latestDate;
    }

    private long resolveEarliestTimestamp(Context context) {
        long earliestDate = SessionManager.INSTANCE.getEarliestTimestamp(context);

        // This uses the same 720-hour fallback as resolveLatestTimestamp when no earliest
        // timestamp is stored.
        if (earliestDate <= 0) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("PST"));
            calendar.add(Calendar.HOUR, -(24 * 30));
            earliestDate = calendar.getTimeInMillis();
        }

        return earliestDate;
    }

    /**
     * Retrieves all the account messages since last update.
     */
    public void requestMessagesHistory(Context context) {
        long latestDate = resolveLatestTimestamp(Message2.MessageType.ALL, Message2.Direction.ALL, context);

        Intent intent = new Intent(context, GetMessagesHistoryIntentService.class);
        String formattedTimestamp = AppUtils.formatTimestampPacific(latestDate);
        intent.putExtra("serverTimestamp", formattedTimestamp);
        context.startService(intent);
    }

    /**
     * Retrieves all the account calls since some time ago.
     */
    public void requestCallHistory(Context context) {
        long earliestDate = resolveEarliestTimestamp(context);

        Intent intent = new Intent(context, GetCallHistoryIntentService.class);
        String formattedTimestamp = AppUtils.formatTimestampPacific(earliestDate);
        intent.putExtra("serverTimestamp_call", formattedTimestamp);
        context.startService(intent);
    }

    /**
     * Brings the account up to date with the server: data summary, messages and call history.
     */
    public void syncMessages(Context context) {
        requestDataSummary(context);
        requestMessagesHistory(context);
        requestCallHistory(context);
    }

    /**
     * Retrieves the data summary
     */
    public void requestDataSummary(Context context) {
        Intent intent = new Intent(context, GetDataSummaryIntentService.class);
        context.startService(intent);
    }

    /**
     * Download associated image / video data from message and update database entry accordingly.
     */
    private void downloadAttachment(Message2 entry, boolean isContact) {
        // The attachment data is read from the display body, while isTranslatable reads the plain
        // body.
        RichMessageData rmd = RichMessageData.fromJson(entry.getDisplayBody());
        if (rmd.getType() == RichMessageData.RichMessageType.IMAGE || rmd.getType() == RichMessageData.RichMessageType.VIDEO) {
            if (MediaStorageUtils.isExternalStorageWritable()) {
                String thumbnailUrl = rmd.getThumbnailUrl();
                String thumbnailHash = MediaStorageUtils.extractHash(thumbnailUrl);
                if (thumbnailUrl != null && thumbnailHash != null) {
                    // ensure that we are using "https" endpoint
                    if ( !thumbnailUrl.startsWith( "https" ) ) {
                        thumbnailUrl = thumbnailUrl.replace( "http", "https" );
                    }

                    File file = MediaStorageUtils.getPublicMediaDir(rmd.getType());
                    // The file is named after the thumbnail hash and placed in the public media
                    // directory for the attachment type.
                    String imagePath = file.getAbsolutePath() + File.separator + thumbnailHash;

                    FileDownloadTask2 imageDownloadTask = new FileDownloadTask2(imagePath, entry.getTimestamp(), isContact);
                    imageDownloadTask.execute(thumbnailUrl);
                }
            }
        }
    }

    /**
     * Download associated image / video data from message and update database entry accordingly.
     */
    public void downloadAttachmentIfPresent(Message2 message) {
        // A null message, for example an unknown timestamp passed to downloadAttachmentById, does
        // nothing.
        if (message != null) {
            downloadAttachment(message, true);
        }
    }

    /**
     * Download associated image / video data from message and update database entry accordingly.
     */
    public void downloadAttachmentById(final long messageTimestamp) {
        Message2 message = getMessage(messageTimestamp);
        downloadAttachmentIfPresent(message);
    }

    /**
     * Mark the message as deleted in the database, and start a service
     * to handle the deletion
     */
    public void deleteMessage(long messageTimestamp, Context context) {
        DatabaseManager.INSTANCE.updateMessageStatus(messageTimestamp, Message2.MessageStatus.DELETED);
        // The service starts whenever any row is flagged DELETED, including rows flagged by
        // earlier calls, not only the row that was just changed.
        if (DatabaseManager.INSTANCE.hasDeletedMessages()) {
            Intent intent = new Intent(context, DeleteMessagesIntentService.class);
            context.startService(intent);
        }
    }

    /**
     * Mark the messages from message cursor as deleted in the database, and start a service
     * to handle the deletion
     */
    public void deleteMessages(Cursor messages, Context context) {
        DatabaseManager.INSTANCE.updateMessageStatusForCursor(messages, Message2.MessageStatus.DELETED);
        // This is the same rule as in deleteMessage, applied after every row in the cursor has
        // been flagged.
        if (DatabaseManager.INSTANCE.hasDeletedMessages()) {
            Intent intent = new Intent(context, DeleteMessagesIntentService.class);
            context.startService(intent);
        }
    }

    /**
     * If the message is translatable and a translation properties exist for the sender,
     * then send the message to the translation server.
     *
     * @return true if a translation was made
     */
    private boolean translateIfNeeded(final Context context, Message2 message) {
        boolean translated = false;
        MessageTranslationProperties properties = findTranslationProperties(message);
        if (properties != null && properties.isEnabled() && properties.appliesTo(message.getDirection()) && isTranslatable(message)) {
            // An outbound message is translated from the display language to the fallback
            // language. An inbound message is translated the other way round.
            String fromLanguage = properties.getDisplayLanguage();
            String toLanguage = properties.getFallbackLanguage();

            if (message.isOutbound()) {
                MessageSendTask translateTask = new MessageSendTask(context, message, fromLanguage, toLanguage);
                translateTask.execute();
            } else {
                MessageSendTask translateTask = new MessageSendTask(context, message, toLanguage, fromLanguage);
                translateTask.execute();
            }
            // True means a translation task was started, not that it has finished or succeeded.
            translated = true;
        }
        return translated;
    }

    /**
     * If this message is translatable, a lookup in the database to find the message properties
     * and return them. Carbon copy (CC) messages, ie sent outgoing chats, should never be translated
     */
    private MessageTranslationProperties findTranslationProperties(Message2 message) {
        MessageTranslationProperties properties = null;
        String peerNumber = null;
        String peerJid;

        if (Message2.MessageType.CHAT == message.getType()) {
            // Carbon chats always return null, so they are never translated.
            if (((ChatMessage2) message).isCarbon()) {
                return properties;
            }
            peerJid = message.isInbound() ? ((ChatMessage2) message).getFromJid()
                    : ((ChatMessage2) message).getToJid();
        } else {
            // Non-chat messages are looked up by phone number with a null JID. Chats are looked up
            // by JID with a null number. In both cases the peer is the sender for inbound messages
            // and the recipient for outbound ones.
            peerNumber = message.isInbound() ? message.getSender() : message.getRecipient();
            peerJid = null;
        }

        properties = DatabaseManager.INSTANCE.getTranslationProperties(peerNumber, peerJid);
        return properties;
    }

    /**
     * A translatable message is one that contains no media.
     * It must also be a chat, SMS or voicemail message.
     */
    private boolean isTranslatable(Message2 message) {
        Message2.MessageType type = message.getType();
        // The type must be CHAT, SMS or VOICEMAIL, and the attachment parsed from the body must be
        // of type NONE.
        return (Message2.MessageType.CHAT == type || Message2.MessageType.SMS == type || Message2.MessageType.VOICEMAIL == type) && (RichMessageData.fromJson(message.getBody()).getType() == RichMessageData.RichMessageType.NONE);
    }

    /**
     * Saves new (or updated) translation properties to the database
     */
    public boolean saveTranslationProperties(final MessageTranslationProperties properties) {
        return DatabaseManager.INSTANCE.saveTranslationProperties(properties);
    }

    /**
     * Retrieve translation properties from the database with JIDs
     */
    public MessageTranslationProperties getTranslationProperties(final String aliasIdentifiers, final String identifiers) {
        return DatabaseManager.INSTANCE.getTranslationProperties(aliasIdentifiers, identifiers);
    }
}
