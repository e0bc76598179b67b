/*
 * Keeps the signed-in user's id, name and token in a single enum instance and runs group-messaging
 * HTTP requests, writing their outcomes into the local database through DatabaseManager. Each
 * public request method builds an ApiTask subclass and executes it. Each subclass fills params in
 * buildParams, picks a response handler in createResponse, and in onResult updates local storage
 * before the base onResult reports success (result 0) and the handler's message to the caller's
 * ResultCallback. buildParams reads the session fields, so loadSession must have filled them
 * first. Successful creates, member adds and group-list fetches chain into FetchMessagesTask to
 * refresh members, and pushed updates enter through handleUpdate, while the last methods hand out
 * chat bubble colors per group member.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belrorix.voxox.api.response.group.ArchiveGroup;
import com.belrorix.voxox.api.response.group.ChatGroup;
import com.belrorix.voxox.api.response.group.ContactsGroup;
import com.belrorix.voxox.api.response.group.GroupItem;
import com.belrorix.voxox.api.response.group.MessageGroup;
import com.belrorix.voxox.api.response.group.NumbersGroup;
import com.belrorix.voxox.api.response.group.ServerGroup;
import com.belrorix.voxox.api.response.group.SyncGroup;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupMember;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.GroupNewMember;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.xml.handler.group.ActionResponseHandler;
import com.belrorix.voxox.xml.handler.group.GroupAwareResponseHandler;
import com.belrorix.voxox.xml.handler.group.GroupInfoHandler;
import com.belrorix.voxox.xml.handler.group.GroupListResponseHandler;
import com.belrorix.voxox.xml.handler.group.GroupMemberHandler;
import com.belrorix.voxox.xml.handler.group.ListResponseHandler;
import com.belrorix.voxox.xml.handler.group.MemberListResponseHandler;
import com.belrorix.voxox.xml.handler.group.StatusResponseHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;

public enum AccountManager {
    /**
     * Single constant, so every caller shares one session and every task reads the same id, name
     * and token.
     */
    INSTANCE;
    /**
     * Holds -1 after clearSession and 0 before the first successful load; isCurrentUser and
     * handleUpdate compare member ids against it.
     */
    private int    userId;
    private String userName;
    /**
     * Static, so the token belongs to the class rather than the instance, which makes no
     * difference with a single enum constant.
     */
    private static String        authToken;

    /**
     * Parses the user id from SessionManager's display name, takes the user name from its status
     * message and loads the token from the database by that id. Any exception is swallowed: if the
     * display name is "abc", parseInt throws before any setter runs and the previous session
     * stays, while a failure in a later step keeps the fields already set.
     */
    public void loadSession(Context context) {
        try {
            int uid = Integer.parseInt(SessionManager.INSTANCE.getDisplayName(context));
            INSTANCE.setUserId(uid);
            INSTANCE.setUserName(SessionManager.INSTANCE.getStatusMessage(context));
            INSTANCE.setAuthToken(DatabaseManager.INSTANCE.getDisplayNameForGroup(uid));
        }catch (Exception e){
        }
    }

    /**
     * After this call isCurrentUser(-1) returns true, and requests built later carry id -1 and a
     * null name and token.
     */
    public void clearSession() {
        INSTANCE.setUserId(-1);
        INSTANCE.setUserName(null);
        INSTANCE.setAuthToken(null);
    }

    private void setUserId(int userId) {
        this.userId = userId;
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    private void setAuthToken(String token) {
        this.authToken = token;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public int getCurrentUserId() {
        return getUserId();
    }

    public String getCurrentUserName() {
        return getUserName();
    }

    public String getCurrentAuthToken() {
        return getAuthToken();
    }

    public boolean isCurrentUser(int id) {
        return id == getUserId();
    }

    /**
     * success is true only when the task result was 0; the message comes from the response
     * handler.
     */
    public static interface ResultCallback {
        void onResult(boolean success, String message);
    }


    /**
     * Generic base binding a response item type to its handler; it registers itself as the
     * HttpTask listener so its onResult receives the request result. Its own buildParams and
     * createResponse do nothing, so a subclass that skips them sends no params and gets no
     * handler.
     */
    private class ApiTask<T extends GroupItem, U extends GroupAwareResponseHandler<T>>
            extends HttpTask<T, U> implements HttpTask.HttpTaskListener {
        ResultCallback callback;

        public ApiTask(ResultCallback callback) {
            this.callback = callback;
            setListener(this);
        }

        @Override
        public void setUrl() {
            // Every task posts to the same group-messaging URL and differs only in params and
            // handler.
            this.url = ServerConfig.getGroupMessagingUrl();
        }

        @Override
        public void onPrepare() {

        }

        @Override
        public void onResult(Integer result) {
            // Chained internal calls pass a null callback, so their results are reported to no
            // one.
            if (callback != null) {
                // Example: result 0 gives success true; 1 or any other value gives false.
                boolean success = result == 0;
                callback.onResult(success, request.getMessage());
            }
        }

        @Override
        public void buildParams() {

        }

        @Override
        public void createResponse() {

        }
    }

    /**
     * Creates a group with one contact on the server, stores the group locally as ACTIVE with the
     * sent fields, then refreshes its members.
     */
    private class SendMessageTask extends ApiTask<ChatGroup, StatusResponseHandler>
            implements HttpTask.HttpTaskListener {

        private String              contactId;
        private int                 type;
        private String              body;
        private boolean             urgent;
        private GroupInfo.GroupStatus messageStatus = GroupInfo.GroupStatus
                .ACTIVE;

        public SendMessageTask

                        (String contactId, int type, String body, boolean urgent,
                         ResultCallback callback) {
            super(callback);
            this.contactId = contactId;
            this.type = type;
            this.body = body;
            this.urgent = urgent;
        }

        @Override
        public void buildParams() {
            // This is the only task whose params include the auth token.
            this.params = ApiRequestBuilder
                    .createGroupParams(contactId, getCurrentUserId(),
                                       getCurrentUserName(), getCurrentAuthToken(),
                                       type, body, urgent);
        }

        @Override
        public void createResponse() {
            this.request = new StatusResponseHandler();
        }

        @Override
        public void onResult(Integer result) {
            if (result == 0) {
                // The server-assigned group id from the model keys both the local row and the
                // follow-up member fetch.
                ChatGroup groupModel = request.getModel();
                DatabaseManager.INSTANCE.saveGroupFields(groupModel.getGroupId(),
                                                         contactId, messageStatus, type, urgent,
                                                         body);
                // The member refresh gets a null callback, so the caller is answered by
                // super.onResult right away rather than after the refresh finishes.
                fetchMessages(groupModel.getGroupId(), null, false);
                AnalyticsTracker.getInstance().recordGroupCreated();
            }
            // Runs on both outcomes, so the caller hears about failures as well.
            super.onResult(result);
        }
    }

    public void fetchContacts

            (String channelName, ResultCallback callback) {
        // Always sends type 1, body "No" and not urgent; only the contact id comes from the
        // caller.
        new SendMessageTask(channelName, 1, "No", false, callback).execute();
    }

    public void updateContactName(String groupId, String name,
                                  ResultCallback callback) {
        new UpdateNameTask(groupId, name, callback).execute();
    }

    public void sendRecordBatch(String channelId,
                                Collection<GroupNewMember> records,
                                ResultCallback callback) {
        new SendBatchTask(channelId, records, callback).execute();
    }

    /**
     * phoneIds and names are paired by index, so names must be at least as long as phoneIds or get
     * throws IndexOutOfBoundsException. Each member is built as invited and confirmed, not admin
     * and not opted out.
     */
    public void sendRecords(
            String groupId,
            ArrayList<Integer>
                    phoneIds,
            ArrayList<String> names, ResultCallback callback) {
        if (phoneIds.size() > 0) {
            Collection<GroupNewMember>
                    records = new ArrayList<GroupNewMember>();
            for (int i = 0; i < phoneIds.size(); i++) {
                records.add(new GroupNewMember.GroupNewMemberBuilder
                        ().setUserId(phoneIds.get(i)).setNickname(names.get(i)).setAdmin(false)
                                    .setConfirmed(true).setOptedOut(false).setInvited(true).build());
            }
            sendRecordBatch(groupId, records, callback);
        } else {
            // With no ids no request is sent and the callback is answered at once with success and
            // a null message; unlike the task paths, a null callback here throws
            // NullPointerException.
            callback.onResult(true, null);
        }
    }

    public void updateStatus(String groupId, int status,
                             ResultCallback callback) {
        new UpdateStatusTask(groupId, status, callback).execute();
    }

    public void updateCurrentStatus(String groupId, ResultCallback callback) {
        // The current user id goes in as the status, which UpdateStatusTask treats as a member id,
        // so a success deletes the group locally.
        new UpdateStatusTask(groupId, getCurrentUserId(), callback).execute();
    }

    public void fetchMessages(String groupId, ResultCallback callback,
                              boolean updateLog) {
        // updateLog decides whether a groups-updated broadcast follows saving the members.
        new FetchMessagesTask(groupId, callback, updateLog).execute();
    }

    public void fetchChannelList(String channelName,
                                 ResultCallback callback) {
        // Uses the string constructor, so the request asks with id -1 and the name only filters
        // which returned groups get a member refresh.
        new FetchContactListTask(channelName, callback).execute();
    }

    //make it active if is the current user
    private void activateMessageGroup(GroupMessage2 update) {
        // The update's payload code, not its user id, is the value compared with the current user.
        if (update.getPayloadCode() == getCurrentUserId()) {
            DatabaseManager.INSTANCE.activateGroup(update.getGroupId());
        }
    }

    public void fetchChannel(int groupId, ResultCallback callback) {
        // A positive id requests that group; zero or negative falls back to id -1 with an empty
        // filter, so every returned group has its members refreshed.
        if (groupId > 0)
            new FetchContactListTask(groupId, callback).execute();
        else
            new FetchContactListTask("", callback).execute();
    }

    public void markRead(String channelName,
                         ResultCallback callback) {
        // Sends delete-group params; on success the group row is deleted locally.
        new MarkReadTask(channelName, callback).execute();
    }

    public List<NameValuePair> buildRequestParams(
            String channelName, String pushType, String pushData) {
        // Only builds the parameter list and sends nothing; unlike the group-creating request,
        // these params carry no auth token.
        return ApiRequestBuilder.sendGroupMessageParams(getCurrentUserId(),
                                                        getCurrentUserName(),
                                                        channelName, pushType, pushData);
    }


    /**
     * Adds members to a group on the server and, on success, refreshes its member list before
     * answering the caller.
     */
    private class SendBatchTask extends
            ApiTask<MessageGroup, ActionResponseHandler> {

        private String                 accountId;
        private Collection<GroupNewMember> records;

        public SendBatchTask(String groupId,
                             Collection<GroupNewMember> records,
                             ResultCallback callback) {
            super(callback);
            this.accountId = groupId;
            this.records = records;
        }

        @Override
        public void buildParams() {
            this.params = ApiRequestBuilder.addMembersParams
                    (getCurrentUserId(), getCurrentUserName(), accountId,
                     records);
        }

        @Override
        public void createResponse() {
            this.request = new ActionResponseHandler();
        }

        @Override
        public void onResult(Integer result) {
            if (result == 0) {
                // on success the callback is answered once the member list is refreshed
                fetchMessages(accountId, callback, true);
                // Counts the records sent, not the number the server accepted.
                AnalyticsTracker.getInstance().addGroupMembers(records.size());
            } else
                super.onResult(result);
        }

    }


    /**
     * Fetches a group's members, saves each one locally and can then broadcast that groups
     * changed.
     */
    private class FetchMessagesTask
            extends
            ApiTask<ContactsGroup, GroupMemberHandler> {

        private String accountId;
        private boolean receipted;

        public FetchMessagesTask(String
                                         groupId,
                                 ResultCallback callback, boolean updateLog) {
            super(callback);
            this.accountId = groupId;
            this.receipted = updateLog;
        }

        @Override
        public void buildParams() {
            this.params = ApiRequestBuilder.groupMembersParams(getCurrentUserId(),  getCurrentUserName(), accountId);
        }

        @Override
        public void createResponse() {
            this.request = new GroupMemberHandler();
        }

        @Override
        public void onResult(Integer result) {
            if (result == 0) {
                final ContactsGroup
                        group = ((GroupMemberHandler) request)
                        .getModel();
                // A model without contacts throws here when getContacts returns null; an empty
                // list saves nothing.
                GroupMember[] groupMembers = group.getContacts().toArray(new GroupMember[0]);
                for (int i=0; i<groupMembers.length;i++) {
                    GroupMember groupMember = groupMembers[i];
                    DatabaseManager.INSTANCE.saveGroupMember(groupMember, false);
                }
                if (receipted) {
                    // Broadcasts only after every member is saved, so listeners see the full list.
                    DatabaseManager.INSTANCE.broadcastGroupsUpdated();
                }
            }
            // Answers the callback, if any, on both outcomes; SendBatchTask relies on this to
            // report after the refresh.
            super.onResult(result);
        }
    }

    /**
     * Deletes a group on the server and, on success, the local copy.
     */
    private class MarkReadTask extends ApiTask<ServerGroup, ListResponseHandler> {

        private String contactId;

        public MarkReadTask(String contactId, ResultCallback callback) {
            super(callback);
            this.contactId = contactId;
        }

        @Override
        public void buildParams() {
            this.params = ApiRequestBuilder.deleteGroupParams(getCurrentUserId(),
                                                              getCurrentUserName(),
                                                              contactId);
        }

        @Override
        public void createResponse() {
            this.request = new ListResponseHandler();
        }

        @Override
        public void onResult(Integer result) {
            if (result == 0) {
                DatabaseManager.INSTANCE.deleteGroup(contactId, true);
            }
            super.onResult(result);
        }
    }

    /**
     * Either constructor sets both fields: the int form gives an empty filter, the string form
     * gives id -1 with a filter.
     */
    private class FetchContactListTask extends ApiTask<NumbersGroup, GroupInfoHandler> {
        private int      channelId;
        private String channelIdStr;

        public FetchContactListTask(int
                                            groupId,
                                    ResultCallback callback) {
            super(callback);
            this.channelId = groupId;
            this.channelIdStr = "";
        }

        public FetchContactListTask(String
                                            channelIdStr, ResultCallback callback) {
            super(callback);
            this.channelId = -1;
            this.channelIdStr = channelIdStr;
        }

        @Override
        public void buildParams() {
            // Only channelId reaches the server; channelIdStr is used locally to choose member
            // refreshes.
            this.params = ApiRequestBuilder.getGroupsParams(getCurrentUserId(),
                                                            getCurrentUserName(), channelId);
        }

        @Override
        public void createResponse() {
            this.request = new GroupInfoHandler();
        }

        @Override
        public void onResult(Integer result) {
            if (result == 0) {
                final NumbersGroup numbersGroup = ((GroupInfoHandler) request).getModel();
                // A null model or an empty list saves nothing, yet the callback is still answered
                // as a success when the result is 0.
                if (numbersGroup!=null && numbersGroup.getNumbers().size()>0) {
                    GroupInfo[] groupInfos = numbersGroup.getNumbers().toArray(new GroupInfo[numbersGroup.getNumbers().size()]);
                    for (int i=0;i< groupInfos.length;i++) {
                        DatabaseManager.INSTANCE.saveGroup(groupInfos[i]);
                        // Example: with filter "g7" every returned group is saved but only the one
                        // whose id equals "g7", ignoring case, gets members fetched; an empty
                        // filter fetches members for all.
                        if (TextUtils.isEmpty(channelIdStr)||groupInfos[i].getGroupId().equalsIgnoreCase(channelIdStr)) {
                            fetchMessages(groupInfos[i].getGroupId(), null, true);
                        }
                    }
                }
            }
            super.onResult(result);
        }
    }

    /**
     * Renames a group on the server and applies the same name locally only after the server
     * reports success.
     */
    private class UpdateNameTask extends
            ApiTask<SyncGroup, MemberListResponseHandler> {

        private String contactId;
        private String    newName;

        public UpdateNameTask(String contactId, String name,
                              ResultCallback callback) {
            super(callback);
            this.contactId = contactId;
            this.newName = name;
        }

        @Override
        public void buildParams() {
            this.params = ApiRequestBuilder.renameGroupParams(getCurrentUserId(),
                                                              getCurrentUserName(),
                                                              contactId, newName);
        }

        @Override
        public void createResponse() {
            this.request = new MemberListResponseHandler();
        }

        @Override
        public void onResult(Integer result) {
            if (result == 0) {
                DatabaseManager.INSTANCE.renameGroup(contactId, newName);
            }
            super.onResult(result);
        }
    }

    /**
     * Removes one member from a group on the server and mirrors the removal locally.
     */
    private class UpdateStatusTask extends
            ApiTask<ArchiveGroup, GroupListResponseHandler> {

        private String contactId;
        private int    status;

        public UpdateStatusTask(String contactId, int status,
                                ResultCallback callback) {
            super(callback);
            this.contactId = contactId;
            this.status = status;
        }

        @Override
        public void buildParams() {
            this.params = ApiRequestBuilder.removeMemberParams(getCurrentUserId(),
                                                               getCurrentUserName(),
                                                               contactId, status);
        }

        @Override
        public void createResponse() {
            this.request = new GroupListResponseHandler();
        }

        /**
         * status is used as a member user id here. The member row is kept when that id equals the
         * group's admin user id. If the id is the current user, the whole group is deleted
         * locally; otherwise the group stays as it is without that member.
         */
        @Override
        public void onResult(Integer result) {
            if (result == 0) {
                // Holds the group's admin user id despite the name. Example: admin 12 and status
                // 12 keeps the row; status 30 removes member 30, and if 30 is the current user the
                // group is deleted too.
                int groupId = DatabaseManager.INSTANCE.getGroupAdminUserId(contactId);
                if (groupId != status) {
                    DatabaseManager.INSTANCE.removeGroupMember(contactId, status);
                }
                if (AccountManager.INSTANCE.isCurrentUser(status)) {
                    DatabaseManager.INSTANCE.deleteGroup(contactId, true);
                }
            }
            super.onResult(result);
        }
    }


    void handleUpdate(Message2 message) {
        // A Message2 of another subtype throws ClassCastException here; a null passes the cast and
        // is stopped by the check below.
        GroupMessage2 update = (GroupMessage2) message;
        // Only flagged updates act, and the branches are checked in order, so an admin update
        // never reaches the invite or leave handling.
        if (update != null && update.isFlagged()) {
            if (update.isAdmin()) {
                // Admin updates drop the whole local group, whoever they concern.
                DatabaseManager.INSTANCE.deleteGroup(update.getGroupId(), true);
            } else if (update.isInvited()) {
                activateMessageGroup(update);
                // The group id is used as the filter, so only that group's members are refreshed.
                fetchChannelList(update.getGroupId(), null);
            } else if (update.hasConfirmed()||update.isOptedOut()) {
                // If the update's own user is the current user, the group is dropped locally;
                // otherwise the member named by the payload code is removed.
                if (update.getUserId()==getCurrentUserId()) {
                    DatabaseManager.INSTANCE.deleteGroup(update.getGroupId(), true);
                } else {
                    DatabaseManager.INSTANCE.removeGroupMember(update.getGroupId(), update.getPayloadCode());
                    if (AccountManager.INSTANCE.isCurrentUser(update.getPayloadCode())) {
                        DatabaseManager.INSTANCE.deleteGroup(update.getGroupId(), true);
                    }
                    // The list refresh runs even when the group was deleted just above.
                    fetchChannelList(update.getGroupId(), null);
                }
            }
        }
    }

    /**
     * True only when the id is non-empty, the group exists locally and its admin user id equals
     * status.
     */
    public boolean isStatusCurrent(String groupId, int status) {
        if (!TextUtils.isEmpty(groupId)) {
            GroupInfo groupInfo = DatabaseManager.INSTANCE.getGroupById(groupId);
            if (groupInfo!=null && groupInfo.getAdminUserId()==status)
                 return true;
        }
        return false;
    }

    public void handleEvent(GroupMessage2 event, Context context) {
        // Only inbound member messages (isRemoved) give the user a stored color, and they use a null
        // database handle.
        if (event!=null && event.isRemoved() && event.isInbound()) {
            // Colors are only assigned here, never cleared.
            cacheContact(event.getGroupId(), event.getUserId(), context, null);
        }
    }

    /**
     * Returns the next bubble name after the one stored under the given key, which callers pass as
     * a group id. With nothing stored, it first stores the bubble name from
     * ChatBubbleList(context,0), then selects that name in ChatBubbleList(context,2) and takes the
     * name after it.
     */
    public String resolveContactId(String phoneNumber, Context context, SQLiteDatabase database) {
        String color = DatabaseManager.INSTANCE.getGroupLastColor(phoneNumber, database);
        if (TextUtils.isEmpty(color)) {
            color = new ChatBubbleList(context,0).getBubbleName();
            DatabaseManager.INSTANCE.setGroupLastColor(phoneNumber, color, database);
        }
        ChatBubbleList bubbleList = new ChatBubbleList(context,2);
        bubbleList.selectByName(color);
        color = bubbleList.getNextName();
        // Storing the returned name makes each call advance by one, so members of one group get
        // successive names.
        DatabaseManager.INSTANCE.setGroupLastColor(phoneNumber, color, database);
        return color;
    }

    public void cacheContact(String groupId, int userId, Context context, SQLiteDatabase database) {
        // A member that already has a color keeps it and does not advance the group's last color.
        String color = DatabaseManager.INSTANCE.getGroupMemberColor(groupId, userId, database);
        if (TextUtils.isEmpty(color)) {
            color = resolveContactId(groupId, context, database);
            DatabaseManager.INSTANCE.setGroupMemberColor(groupId, userId, color, database);
        }
    }

    /**
     * Resets the stored last color for groups to the list-0 bubble name, then lets the database
     * fill in members that lack a color; the reset happens before that pass.
     */
    public void refreshCache(SQLiteDatabase database) {
        VoxoxApp context = VoxoxApp.getInstance();
        String lastColor = new ChatBubbleList(context,0).getBubbleName();
        DatabaseManager.INSTANCE.updateGroupLastColor(lastColor, database);
        DatabaseManager.INSTANCE.assignMissingGroupColors(database);
    }



}
