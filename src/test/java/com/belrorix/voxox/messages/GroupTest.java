package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Group messaging screens over the stored groups: naming, the details with the owner's and the
 * member's actions, and the group conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belrorix.voxox.data.TestApp.class)
public class GroupTest {
    private static final String GROUP = "g-100";
    private Application app;
    private final List<Intent> toSend = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        Fixtures.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app);
        Fixtures.xmppService(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toSend.add(intent);
            }
        }, new IntentFilter("com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE"));
    }

    private static void storeGroup(GroupInfo.GroupStatus status, int adminUserId) {
        DatabaseManager.INSTANCE.saveGroup(new GroupInfo.Builder().setGroupId(GROUP).setName("Climbing")
                .setStatus(status).setInviteType(1).build());
        DatabaseManager.INSTANCE.saveGroupMember(new GroupMember.Builder().setGroupId(GROUP)
                .setUserId(adminUserId).setNickname("admin").setAdmin(true).build(), false);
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
        return menu.findItem(id) != null;
    }

    private static Menu shadowMenu(Activity activity) {
        final com.actionbarsherlock.internal.view.menu.MenuBuilder menu =
                new com.actionbarsherlock.internal.view.menu.MenuBuilder(activity);
        ((com.actionbarsherlock.app.SherlockActivity) activity).onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void anEmptyGroupNameIsRefused() {
        GroupMessagingGroupNameActivity naming = Robolectric.buildActivity(GroupMessagingGroupNameActivity.class).setup().get();
        EditText name = (EditText) naming.findViewById(R.id.group_messaging_name_input);
        name.setText("   ");
        naming.onOptionsItemSelected(Screens.menuItem(R.id.group_done_checkmark));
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
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(naming).getNextStartedActivity();
        assertEquals(MembersToGroupMessagingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GROUP, next.getStringExtra("GroupId"));
        assertTrue(naming.isFinishing());
    }

    @Test
    public void renamingReturnsTheGroup() {
        storeGroup(GroupInfo.GroupStatus.ACTIVE, Integer.parseInt(Fixtures.USER_ID));
        GroupMessagingDetailsActivity details = openDetails();
        details.onOptionsItemSelected(Screens.menuItem(R.id.edit_group_name));
        Intent rename = shadowOf(details).getNextStartedActivity();
        assertEquals(GroupMessagingGroupNameActivity.class.getName(), rename.getComponent().getClassName());
        assertEquals("Climbing", rename.getStringExtra("groupName"));

        GroupMessagingGroupNameActivity naming = Robolectric.buildActivity(GroupMessagingGroupNameActivity.class, rename).setup().get();
        assertEquals("Climbing", ((EditText) naming.findViewById(R.id.group_messaging_name_input)).getText().toString());
        DatabaseManager.INSTANCE.renameGroup(GROUP, "Bouldering");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(naming.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(naming).getResultCode());
        assertEquals(GROUP, shadowOf(naming).getResultIntent().getStringExtra("GroupId"));

        shadowOf(details).receiveResult(rename, Activity.RESULT_OK, shadowOf(naming).getResultIntent());
        assertEquals("Bouldering", details.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void ownerAndMemberSeeTheirOwnActions() {
        storeGroup(GroupInfo.GroupStatus.ACTIVE, Integer.parseInt(Fixtures.USER_ID));
        GroupMessagingDetailsActivity owner = openDetails();
        assertTrue(hasItem(owner, R.id.delete_group));
        assertFalse(hasItem(owner, R.id.leave_group));
        assertEquals(app.getString(R.string.add_group_members),
                ((Button) owner.findViewById(R.id.group_msg_details_add_members_button)).getText().toString());
        owner.findViewById(R.id.group_msg_details_add_members_button).performClick();
        assertEquals(MembersToGroupMessagingActivity.class.getName(),
                shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemberCannotLeaveAnInactiveGroup() {
        storeGroup(GroupInfo.GroupStatus.INACTIVE, 7);
        GroupMessagingDetailsActivity member = openDetails();
        assertTrue(hasItem(member, R.id.leave_group));
        assertFalse(hasItem(member, R.id.delete_group));
        member.onOptionsItemSelected(Screens.menuItem(R.id.leave_group));
        android.widget.TextView toast = (android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast_custom);
        assertEquals(app.getString(R.string.prompt_zombie_thread), toast.getText().toString());
        assertFalse(member.isFinishing());
    }

    /** A group that is gone shows "<unknown>" rather than failing when the list refreshes. */
    @Test
    public void detailsOfAGroupThatIsGone() {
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
        thread.onOptionsItemSelected(Screens.menuItem(R.id.universalMessages_show_contact_details));
        Intent details = shadowOf(thread).getNextStartedActivity();
        assertEquals(GroupMessagingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(GROUP, details.getStringExtra("GroupId"));

        ((EditText) thread.findViewById(R.id.UniversalMessaging_message_input)).setText("Saturday?");
        thread.findViewById(R.id.UniversalMessaging_send_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, toSend.size());
        Message2 sent = DatabaseManager.INSTANCE.getMessageByTimestamp(toSend.get(0).getLongExtra("VoxoxInternalMessageKey", 0));
        assertEquals(Message2.MessageType.GROUP_MESSAGE, sent.getType());
        assertEquals(GROUP, ((GroupMessage2) sent).getGroupId());
        assertTrue(sent.getBody(), sent.getBody().contains("Saturday?"));
    }
}
