/*
 * Tests the group messaging screens against groups stored in DatabaseManager.INSTANCE. setUp logs
 * in, starts the XMPP service fixture and collects outgoing-message broadcasts in toSend. Most
 * tests seed GROUP directly with storeGroup and open its screens with Robolectric. Menu checks
 * build an ActionBarSherlock MenuBuilder and let the screen or fragment fill it. The last test
 * runs one group through the API replacement, acting as three accounts in turn, and empties the
 * database between accounts.
 */
package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.TestApp;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupMember;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivity;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingGroupNameActivity;
import com.belrorix.voxox.ui.groupmessaging.MembersToGroupMessagingActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Group messaging screens over the stored groups: naming, the details with the owner's and the
 * member's actions, and the group conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GroupTest {
    /**
     * Fixed id shared by storeGroup, openDetails and the thread tests; the round-trip test uses
     * the id the server assigns instead.
     */
    private static final String GROUP = "g-100";
    private Application app;
    /**
     * Outgoing-message broadcasts collected since setUp; tests read the first or the latest one.
     */
    private List<Intent> toSend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app);
        Fixtures.xmppService(app);
        toSend = Fixtures.localBroadcasts("com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE");
    }

    private static void storeGroup(GroupInfo.GroupStatus status, int adminUserId) {
        // Stores the group with the name "Climbing" and invite type 1.
        DatabaseManager.INSTANCE.saveGroup(new GroupInfo.Builder().setGroupId(GROUP).setName("Climbing")
                .setStatus(status).setInviteType(1).build());
        // The admin member; the false second argument is passed the same way for both members.
        DatabaseManager.INSTANCE.saveGroupMember(new GroupMember.Builder().setGroupId(GROUP)
                .setUserId(adminUserId).setNickname("admin").setAdmin(true).build(), false);
        // The second member is the logged-in user, unless that user is already the admin, in which
        // case it is the next id. With admin 7 the members are 7 (admin) and USER_ID; with admin
        // USER_ID they are USER_ID (admin) and USER_ID + 1. So the logged-in user is always in the
        // group, as admin or as plain member.
        DatabaseManager.INSTANCE.saveGroupMember(new GroupMember.Builder().setGroupId(GROUP)
                .setUserId(Integer.parseInt(Fixtures.USER_ID) + (adminUserId == Integer.parseInt(Fixtures.USER_ID) ? 1 : 0))
                .setNickname("member").build(), false);
    }

    private GroupMessagingDetailsActivity openDetails() {
        Intent intent = new Intent(app, GroupMessagingDetailsActivity.class);
        intent.putExtra("GroupId", GROUP);
        return Robolectric.buildActivity(GroupMessagingDetailsActivity.class, intent).setup().get();
    }

    private static boolean hasItem(Activity activity, int id) {
        Menu menu = shadowMenu(activity);
        // Checks only that the item exists, not whether it is visible.
        return menu.findItem(id) != null;
    }

    private static Menu shadowMenu(Activity activity) {
        // A fresh menu filled by the activity's own onCreateOptionsMenu; the cast requires a
        // SherlockActivity, and the method's boolean result is ignored.
        final com.actionbarsherlock.internal.view.menu.MenuBuilder menu =
                new com.actionbarsherlock.internal.view.menu.MenuBuilder(activity);
        ((com.actionbarsherlock.app.SherlockActivity) activity).onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void anEmptyGroupNameIsRefused() {
        GroupMessagingGroupNameActivity naming = Robolectric.buildActivity(GroupMessagingGroupNameActivity.class).setup().get();
        EditText name = (EditText) naming.findViewById(R.id.group_messaging_name_input);
        // Whitespace alone counts as an empty name.
        name.setText("   ");
        naming.onOptionsItemSelected(Fixtures.menuItem(R.id.group_done_checkmark));
        assertNotNull(name.getError());
        assertFalse(naming.isFinishing());

        // Typing a name clears the complaint.
        name.setText("Climbing");
        assertNull(name.getError());
    }

    @Test
    public void aCreatedGroupGoesOnToItsMembers() {
        GroupMessagingGroupNameActivity naming = Robolectric.buildActivity(GroupMessagingGroupNameActivity.class).setup().get();
        // The server's answer is stored; the stored group announces itself as added.
        storeGroup(GroupInfo.GroupStatus.ACTIVE, Integer.parseInt(Fixtures.USER_ID));
        // Lets the stored group's broadcast reach the naming screen, which then moves on to adding
        // members.
        Fixtures.idle();
        Intent next = shadowOf(naming).getNextStartedActivity();
        assertEquals(MembersToGroupMessagingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GROUP, next.getStringExtra("GroupId"));
        assertTrue(naming.isFinishing());
    }

    @Test
    public void renamingReturnsTheGroup() {
        storeGroup(GroupInfo.GroupStatus.ACTIVE, Integer.parseInt(Fixtures.USER_ID));
        GroupMessagingDetailsActivity details = openDetails();
        details.onOptionsItemSelected(Fixtures.menuItem(R.id.edit_group_name));
        Intent rename = shadowOf(details).getNextStartedActivity();
        assertEquals(GroupMessagingGroupNameActivity.class.getName(), rename.getComponent().getClassName());
        assertEquals("Climbing", rename.getStringExtra("groupName"));

        GroupMessagingGroupNameActivity naming = Robolectric.buildActivity(GroupMessagingGroupNameActivity.class, rename).setup().get();
        assertEquals("Climbing", ((EditText) naming.findViewById(R.id.group_messaging_name_input)).getText().toString());
        // The rename happens in the database rather than on the screen; the stored change alone
        // makes the naming screen finish with the group id.
        DatabaseManager.INSTANCE.renameGroup(GROUP, "Bouldering");
        Fixtures.idle();
        assertTrue(naming.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(naming).getResultCode());
        assertEquals(GROUP, shadowOf(naming).getResultIntent().getStringExtra("GroupId"));

        // Returning that result to the details screen makes it show the new name in its title.
        shadowOf(details).receiveResult(rename, Activity.RESULT_OK, shadowOf(naming).getResultIntent());
        assertEquals("Bouldering", details.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void ownerAndMemberSeeTheirOwnActions() {
        storeGroup(GroupInfo.GroupStatus.ACTIVE, Integer.parseInt(Fixtures.USER_ID));
        GroupMessagingDetailsActivity owner = openDetails();
        // As admin the owner can delete the group but not leave it.
        assertTrue(hasItem(owner, R.id.delete_group));
        assertFalse(hasItem(owner, R.id.leave_group));
        assertEquals(app.getString(R.string.add_group_members),
                ((Button) owner.findViewById(R.id.group_msg_details_add_members_button)).getText().toString());
        owner.findViewById(R.id.group_msg_details_add_members_button).performClick();
        assertEquals(MembersToGroupMessagingActivity.class.getName(),
                shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
    }

    /** "Add members" in the group's thread is offered to its admin and to no other member. */
    @Test
    public void onlyTheAdminIsOfferedAddMembersInTheThread() throws Exception {
        storeGroup(GroupInfo.GroupStatus.ACTIVE, Integer.parseInt(Fixtures.USER_ID));
        assertTrue(addMembersOffered());
        // Clears the first group and its members, so the second storeGroup leaves the user a plain
        // member under admin 7.
        Fixtures.emptyDatabase(app);
        storeGroup(GroupInfo.GroupStatus.ACTIVE, 7);
        assertFalse(addMembersOffered());
    }

    private boolean addMembersOffered() {
        Intent intent = new Intent(app, UniversalMessagingActivity.class);
        intent.putExtra("MessageGroupId", GROUP);
        UniversalMessagingActivity thread = Robolectric.buildActivity(UniversalMessagingActivity.class, intent).setup().get();
        Menu menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(thread);
        Fixtures.fragment(thread, UniversalMessagingActivity.MessagesFragment.class)
                .onCreateOptionsMenu(menu, thread.getSupportMenuInflater());
        // The item is always inflated; whether it is offered depends only on its visibility, and a
        // missing item would throw here.
        return menu.findItem(R.id.universalMessages_add_group_members).isVisible();
    }

    @Test
    public void aMemberCannotLeaveAnInactiveGroup() {
        // The logged-in user is a plain member of an inactive group.
        storeGroup(GroupInfo.GroupStatus.INACTIVE, 7);
        GroupMessagingDetailsActivity member = openDetails();
        assertTrue(hasItem(member, R.id.leave_group));
        assertFalse(hasItem(member, R.id.delete_group));
        member.onOptionsItemSelected(Fixtures.menuItem(R.id.leave_group));
        // Leaving only shows a toast, and the screen stays open.
        assertEquals(app.getString(R.string.prompt_zombie_thread), Fixtures.lastToast());
        assertFalse(member.isFinishing());
    }

    /** A group that is gone shows "<unknown>" rather than failing when the list refreshes. */
    @Test
    public void detailsOfAGroupThatIsGone() {
        // No group was stored, so the details open for an id that is not in the database.
        GroupMessagingDetailsActivity details = openDetails();
        assertEquals("<unknown>", details.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void groupTextIsSentAsAGroupMessage() {
        storeGroup(GroupInfo.GroupStatus.ACTIVE, Integer.parseInt(Fixtures.USER_ID));
        Intent intent = new Intent(app, UniversalMessagingActivity.class);
        intent.putExtra("MessageGroupId", GROUP);
        UniversalMessagingActivity thread = Robolectric.buildActivity(UniversalMessagingActivity.class, intent).setup().get();
        assertEquals("Climbing", thread.getSupportActionBar().getTitle().toString());

        // The group's details open from its conversation.
        thread.onOptionsItemSelected(Fixtures.menuItem(R.id.universalMessages_show_contact_details));
        Intent details = shadowOf(thread).getNextStartedActivity();
        assertEquals(GroupMessagingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(GROUP, details.getStringExtra("GroupId"));

        ((EditText) thread.findViewById(R.id.UniversalMessaging_message_input)).setText("Saturday?");
        thread.findViewById(R.id.UniversalMessaging_send_message).performClick();
        Fixtures.idle();

        assertEquals(1, toSend.size());
        // The broadcast carries the message's timestamp key, which finds the stored message; a
        // missing extra gives 0.
        Message2 sent = DatabaseManager.INSTANCE.getMessageByTimestamp(toSend.get(0).getLongExtra("VoxoxInternalMessageKey", 0));
        assertEquals(Message2.MessageType.GROUP_MESSAGE, sent.getType());
        assertEquals(GROUP, ((GroupMessage2) sent).getGroupId());
        // The body only has to contain the typed text; the failure message shows the whole body.
        assertTrue(sent.getBody(), sent.getBody().contains("Saturday?"));
    }

    /** Whether a group was added among these dataset updates. */
    private static boolean added(List<Intent> changes) {
        for (Intent change : changes) {
            // A change counts as an addition only when its edit extra equals "ADD".
            if ("ADD".equals(change.getStringExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_EDIT"))) {
                return true;
            }
        }
        return false;
    }

    /** A group call's answer. */
    private static final class Answer implements AccountManager.ResultCallback {
        /**
         * Null until the callback runs; the message is ignored.
         */
        Boolean success;

        @Override
        public void onResult(boolean success, String message) {
            this.success = success;
        }

        boolean await() throws Exception {
            // Polls until the callback has run; unboxing then gives its result.
            Fixtures.await(() -> success != null);
            return success;
        }
    }

    private static int members(GroupMessagingDetailsActivity details) {
        // The member list adapter's count is the number of members shown.
        return ((ListView) details.findViewById(R.id.group_msg_member_list)).getAdapter().getCount();
    }

    private String threadText(String group) {
        Cursor cursor = DatabaseManager.INSTANCE.getMessagesForGroup(group, app);
        StringBuilder text = new StringBuilder();
        // Joins the body of every stored message of the group, one per line; the cursor is closed
        // afterwards.
        while (cursor.moveToNext()) {
            text.append(cursor.getString(cursor.getColumnIndex("body"))).append('\n');
        }
        cursor.close();
        return text.toString();
    }

    /** Confirms the dialog the screen shows and waits for the screen to close. */
    private static void confirmAndWait(final Activity screen) throws Exception {
        // Idles first so the dialog is showing before its positive button is clicked.
        Fixtures.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fixtures.await(screen::isFinishing);
    }

    /**
     * A group through the API replacement: the owner creates, fills, renames and thins it and
     * writes in it; a member gets it by the history sync and leaves; the owner deletes it.
     */
    @Test
    public void aGroupRoundTripsThroughTheApi() throws Exception {
        // Group dataset updates are collected from the start; the member part clears them before
        // checking again.
        List<Intent> changes = Fixtures.localBroadcasts("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
        AccountManager accounts = AccountManager.INSTANCE;
        // Each user id is read right after its account is made, so the order matters; alice, made
        // last, is who the steps that follow act as.
        String bob = Fixtures.newAccount(app);
        int bobId = accounts.getUserId();
        Fixtures.newAccount(app);
        int carolId = accounts.getUserId();
        String alice = Fixtures.newAccount(app);
        int aliceId = accounts.getUserId();

        final GroupMessagingGroupNameActivity naming = Robolectric.buildActivity(GroupMessagingGroupNameActivity.class).setup().get();
        ((EditText) naming.findViewById(R.id.group_messaging_name_input)).setText("Climbing");
        naming.onOptionsItemSelected(Fixtures.menuItem(R.id.group_done_checkmark));
        Fixtures.await(naming::isFinishing);
        // The new group's id comes from the members screen the naming screen started.
        final String group = shadowOf(naming).getNextStartedActivity().getStringExtra("GroupId");
        assertTrue(added(changes));

        Answer added = new Answer();
        accounts.sendRecords(group, new ArrayList<Integer>(Arrays.asList(bobId, carolId)),
                new ArrayList<String>(Arrays.asList("Bob", "Carol")), added);
        assertTrue(added.await());
        Intent open = new Intent(app, GroupMessagingDetailsActivity.class).putExtra("GroupId", group);
        ActivityController<GroupMessagingDetailsActivity> detailsScreen = Robolectric.buildActivity(GroupMessagingDetailsActivity.class, open).setup();
        GroupMessagingDetailsActivity details = detailsScreen.get();
        // Three members: alice plus Bob and Carol.
        assertEquals(3, members(details));

        Answer renamed = new Answer();
        accounts.updateContactName(group, "Bouldering", renamed);
        assertTrue(renamed.await());
        Answer removed = new Answer();
        // Removes Carol, so after the idle the open details screen lists two members.
        accounts.updateStatus(group, carolId, removed);
        assertTrue(removed.await());
        Fixtures.idle();
        assertEquals(2, members(details));
        assertEquals("Bouldering", details.getSupportActionBar().getTitle().toString());

        ActivityController<UniversalMessagingActivity> threadScreen = Robolectric.buildActivity(
                UniversalMessagingActivity.class, new Intent(app, UniversalMessagingActivity.class).putExtra("MessageGroupId", group)).setup();
        UniversalMessagingActivity thread = threadScreen.get();
        ((EditText) thread.findViewById(R.id.UniversalMessaging_message_input)).setText("Saturday?");
        thread.findViewById(R.id.UniversalMessaging_send_message).performClick();
        Fixtures.idle();
        // Runs the queued services so the message actually goes out and is marked SENT.
        Fixtures.runServices(app);
        long sent = toSend.get(toSend.size() - 1).getLongExtra("VoxoxInternalMessageKey", 0);
        assertEquals(Message2.MessageStatus.SENT, DatabaseManager.INSTANCE.getMessageByTimestamp(sent).getStatus());

        // Both screens are torn down before the database is emptied and the user switched.
        threadScreen.pause().stop().destroy();
        detailsScreen.pause().stop().destroy();

        // Bob, on his phone: the history sync brings the group, its name and Alice's message.
        Fixtures.emptyDatabase(app);
        Fixtures.logInAs(app, bob);
        changes.clear();
        MessagesManager.INSTANCE.requestMessagesHistory(app);
        Fixtures.runServices(app);
        // The sync is complete once alice is recorded as a member of the group.
        Fixtures.await(() -> DatabaseManager.INSTANCE.isGroupMember(group, aliceId));
        assertTrue(added(changes));
        assertEquals("Bouldering", DatabaseManager.INSTANCE.getGroupById(group).getName());
        assertTrue(threadText(group), threadText(group).contains("Saturday?"));
        GroupMessagingDetailsActivity member = Robolectric.buildActivity(GroupMessagingDetailsActivity.class, open).setup().get();
        // Bob leaves; the confirmation must be accepted before the screen closes.
        member.onOptionsItemSelected(Fixtures.menuItem(R.id.leave_group));
        confirmAndWait(member);

        // Alice deletes the group: it is gone on the server, so deleting again fails.
        Fixtures.emptyDatabase(app);
        Fixtures.logInAs(app, alice);
        Answer synced = new Answer();
        // With alice's database emptied, fetching the channel list brings the group back.
        accounts.fetchChannelList(group, synced);
        assertTrue(synced.await());
        Fixtures.await(() -> DatabaseManager.INSTANCE.isGroupMember(group, aliceId));
        GroupMessagingDetailsActivity owner = Robolectric.buildActivity(GroupMessagingDetailsActivity.class, open).setup().get();
        // Only alice is left: Carol was removed and Bob left.
        assertEquals(1, members(owner));
        owner.onOptionsItemSelected(Fixtures.menuItem(R.id.delete_group));
        confirmAndWait(owner);
        Answer again = new Answer();
        accounts.markRead(group, again);
        // The group is gone on the server, so a further call on it reports failure.
        assertFalse(again.await());
    }
}
