/*
 * Deletes, on the server and then locally, the messages the local database has marked as deleted.
 * onHandleIntent reads the marked messages and filters them by notification settings. It sends one
 * batch status update to the server, deletes the same collection from the database, and shows an
 * error dialog if the server reported any failure. MessageToDelete carries each message's id, type
 * and update status between the database, the request builder and the response parser.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.belrorix.voxox.xml.handler.MessageStatusBatchParser;
import com.belrorix.voxox.api.response.MessageListResponse;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.Collection;

public final class DeleteMessagesIntentService extends IntentService {


    public DeleteMessagesIntentService() {
        super("DeleteMessagesIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {


        // The same filtered collection is used for both the server call and the local delete.
        Collection<MessageToDelete> messageIdsForDeletion = getMessagesToDelete();

        // The display name must parse as a decimal integer user id; otherwise parseInt throws and
        // nothing is deleted.
        boolean errorOccurred = deleteMessagesOnServer(Integer.parseInt(SessionManager.INSTANCE.getDisplayName(this)), messageIdsForDeletion);

        // The local delete runs whatever the server returned, so messages leave the database even
        // when the server call failed.
        updateLocalMessages(messageIdsForDeletion);

        if(errorOccurred){
            // The dialog goes through the application context on the UI thread, because this
            // method runs on the IntentService worker thread.
            AppUtils.showHtmlDialogOnUiThread(VoxoxApp.getInstance(), VoxoxApp.getInstance().getString(R.string.error_delete_message_thread));
        }

    }

    private Collection<MessageToDelete> getMessagesToDelete() {
        Collection<MessageToDelete> messageIdsForDeletion = new ArrayList<MessageToDelete>();

        // When nothing is marked, the result is an empty collection and the server call still gets
        // an empty list.
        if (DatabaseManager.INSTANCE.hasDeletedMessages()) {
            Collection<MessageToDelete> deletedMessages = DatabaseManager.INSTANCE.getDeletedMessagesForRemoval();

            for (MessageToDelete message : deletedMessages) {
                // Only voicemail, call recording and fax entries are filtered; every other type is
                // always added.
                if ((message.getType() == Message2.MessageType.VOICEMAIL) || (message.getType() == Message2.MessageType.RECORDCALLS) || (message.getType() == Message2.MessageType.FAX)) {
                    // For each of these three types, the entry is skipped unless the
                    // SessionManager setting paired with that type in this expression returns
                    // true.
                    if (!(SessionManager.INSTANCE.isCallNotificationEnabled(this) && message.getType() == Message2.MessageType.VOICEMAIL
                       || SessionManager.INSTANCE.isVoicemailNotificationEnabled(this) && message.getType() == Message2.MessageType.RECORDCALLS
                       || SessionManager.INSTANCE.isMessageNotificationEnabled(this) && message.getType() == Message2.MessageType.FAX)) {
                        continue;
                    }
                }

                messageIdsForDeletion.add(message);

                }
        }
        return messageIdsForDeletion;
    }

    private boolean deleteMessagesOnServer(int userId, Collection<MessageToDelete> messageIdsForDeletion) {

        // Builds one batch request that asks the server to set the DELETED status code on every id
        // in the collection.
        RestfulHttpSyncRequest<MessageListResponse, MessageStatusBatchParser> deleteMessagesOnServer =
                new RestfulHttpSyncRequest<MessageListResponse, MessageStatusBatchParser>(ServerConfig.getClientRestUrl(), ApiRequestBuilder.updateMessageStatusBatchParams(userId, messageIdsForDeletion, Message2.statusToCode(Message2.MessageStatus.DELETED)), new MessageStatusBatchParser(), 20000);

        boolean errorOcurred = false;
        int responseCode = deleteMessagesOnServer.execute();

        // A code of 0 means success, 1 is logged as FAILURE and any other value as EXCEPTION; both
        // non-zero cases count as an error.
        if (responseCode == 0) {
            Collection<MessageToDelete> updatedMessageIds = deleteMessagesOnServer.getResult().getMessages();
            // The parsed result lists each id with its own status. Example: three ids come back
            // and one is NOT_UPDATED, so that one is logged, marked not pending, and the method
            // returns true.
            if (updatedMessageIds.size() > 0) {

                for(MessageToDelete updatedMessageId : updatedMessageIds){
                    if(!updatedMessageId.isUpdated()){
                        // Only objects from the parsed response are changed here, not the
                        // collection passed in.
                        updatedMessageId.setPending(false);
                        Log.w("DeleteMessagesIntentService", "deleteMessages() : failed to delete message id = " + updatedMessageId.getId());
                        errorOcurred = true;
                    }
                }
            }

        } else {

            Log.w("DeleteMessagesIntentService", "deleteMessagesOnTheServer() : API return code = " +
                            ((1 == responseCode) ? "FAILURE" : "EXCEPTION")
            );

            errorOcurred = true;
        }

        return errorOcurred;
    }

    private void updateLocalMessages(Collection<MessageToDelete> messageIdsForDeletion) {
        DatabaseManager.INSTANCE.deleteMessages(messageIdsForDeletion);
    }


    /**
     * Per-message record passed between the database, the request builder and the response parser;
     * it starts as pending.
     */
    public static class MessageToDelete {

        public static enum UpdateStatus {UPDATED, NOT_UPDATED};

        private String id;

        private Message2.MessageType type;

        private Message2.MessageStatus category;

        private String typeName;

        private UpdateStatus status;

        private boolean pending;


        public MessageToDelete(String idString, Message2.MessageType type, Message2.MessageStatus category, UpdateStatus status) {

            this.id = idString;
            this.type = type;
            this.category = category;
            this.status = status;
            this.pending = true;
            // The type's wire code is worked out once, at construction.
            this.typeName = Message2.typeToCode(type);

        }

        public String getId() {
            return id;
        }

        public Message2.MessageType getType() {
            return type;
        }
        public String getTypeName() {
            return typeName;
        }

        public boolean isUpdated() {
            // Only UPDATED counts as success; NOT_UPDATED and every other value read as a failure.
            return status.equals(UpdateStatus.UPDATED);
        }

        public boolean isPending() {
            return pending;
        }

        /**
         * Private, so only this service's code changes the pending flag.
         */
        private void setPending(boolean pending) {
            this.pending = pending;
        }

    }

}
