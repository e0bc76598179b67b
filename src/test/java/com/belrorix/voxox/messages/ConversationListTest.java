/*
 * Exercises the messages tab of VoxoxTabsActivity against messages written straight into the
 * database. openList waits for the conversation adapter to fill and then lays the list out by hand
 * so that its row views exist. The tests then read row text and the unread dot, click or
 * long-press rows and check the activity each action starts. Every test logs in and starts the
 * messaging service first.
 */
package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.TestApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2.Direction;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingGroupNameActivity;
import com.belrorix.voxox.ui.messages.NewConversationActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The messages tab: the list of conversations with unread marks and the tab badge, opening one,
 * deleting one, starting a new one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ConversationListTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app);
        Fixtures.xmppService(app);
    }

    /**
     * Writes an inbound SMS straight through DatabaseManager, with no receive handling; the
     * timestamp also forms the thread id and expiry, so calls with different times give distinct
     * messages.
     */
    private static void receiveSms(String from, String body, long when) {
        DatabaseManager.INSTANCE.saveMessage(new SmsMessage.SmsMessageBuilder()
                .setDirection(Direction.INBOUND).setSender(from).setRecipient(Fixtures.MY_NUMBER)
                .setBody(body).setThread("srv-" + when).setTimestamp(when).setExpiry(when)
                .setStatus(MessageStatus.NEW).build2());
    }

    private static ListView openList(final VoxoxTabsActivity tabs, final int rows) throws Exception {
        final ListView list = (ListView) tabs.findViewById(android.R.id.list);
        // The "new group" header comes first.
        Fixtures.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
        // Measured and laid out at a fixed 480 by 800 so the list creates views for its rows,
        // which the tests then reach with getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void unreadConversationIsListedMarkedAndCounted() throws Exception {
        receiveSms("+15145550123", "Lunch at noon?", 1000L);
        VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class).setup().get();
        ListView list = openList(tabs, 1);

        // Child 1 is the only conversation; child 0 is the header.
        View row = list.getChildAt(1);
        assertEquals("Lunch at noon?", ((TextView) row.findViewById(R.id.contactListMessageContactMessage)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.contactListMessage_new_message_red_dot).getVisibility());
        // The messages tab shows the unread count.
        TextView messagesTab = (TextView) ((android.view.ViewGroup) tabs.findViewById(R.id.tabs_bar)).getChildAt(0);
        // The expected label is built from the same badge format string with the unread count 1,
        // so the check does not depend on the wording.
        assertEquals(app.getString(R.string.tab_title_badge, app.getString(R.string.screenname_messages), 1),
                messagesTab.getText().toString());

        // Tapping the row opens that conversation.
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(UniversalMessagingActivity.class.getName(), opened.getComponent().getClassName());
        // endsWith, because the extra may carry the +1 prefix stored with the sender.
        assertTrue(opened.getStringExtra("ContactPhoneNumber").endsWith("5145550123"));
    }

    @Test
    public void longPressDeletesTheConversation() throws Exception {
        receiveSms("+15145550123", "first", 1000L);
        receiveSms("+15145550777", "other", 2000L);
        VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class).setup().get();
        ListView list = openList(tabs, 2);

        // The row is found by its text because the test does not fix the order of the two
        // conversations; the loop starts at 1 to skip the header.
        int position = -1;
        for (int i = 1; i < list.getChildCount(); i++) {
            if ("first".equals(((TextView) list.getChildAt(i).findViewById(R.id.contactListMessageContactMessage)).getText().toString())) {
                position = i;
            }
        }
        long id = list.getAdapter().getItemId(position);
        // The long-click listener is called directly with the row, position and id a long press
        // would pass.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, id);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion started by the dialog finish before the counts are read.
        Fixtures.idle();

        assertEquals(0, Fixtures.threadCount("5145550123"));
        // Only the chosen conversation goes; the other number keeps its one message.
        assertEquals(1, Fixtures.threadCount("5145550777"));
        // Waits until the list shows the header plus the one remaining row, so it also checks that
        // the list refreshes after a delete.
        openList(tabs, 1);
    }

    @Test
    public void newConversationAndNewGroupStartFromTheList() throws Exception {
        VoxoxTabsActivity tabs = Robolectric.buildActivity(VoxoxTabsActivity.class).setup().get();
        // With no conversations the adapter still holds the header row.
        ListView list = openList(tabs, 0);
        list.getChildAt(0).findViewById(R.id.add_group).performClick();
        assertEquals(GroupMessagingGroupNameActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // The new-conversation screen is started on its own and its callback called directly, not
        // reached through the list.
        NewConversationActivity chooser = Robolectric.buildActivity(NewConversationActivity.class).setup().get();
        chooser.onContactChosen(-1, "5145550123");
        Intent opened = shadowOf(chooser).getNextStartedActivity();
        assertEquals(UniversalMessagingActivity.class.getName(), opened.getComponent().getClassName());
        // The number is passed on exactly as chosen.
        assertEquals("5145550123", opened.getStringExtra("ContactPhoneNumber"));
        // The chooser finishes itself once it has opened the thread.
        assertTrue(chooser.isFinishing());
    }
}
