/*
 * Hosts the five tab fragments under one fragment manager and tracks which one is shown in
 * shownTab. TAB_FRAGMENTS and TAB_TITLES are parallel arrays: the index into both is the tab
 * number, used by tabForIntent, the saved state and the click tags. Tabs get fragment tags "tab0"
 * to "tab4", so fragments restored after recreation are found again rather than added twice. The
 * first tab is chosen in onPostCreate, and later intents switch tabs through onNewIntent. Every
 * switch goes through showTab, which detaches the old fragment, attaches the new one and notifies
 * both.
 */
package com.belrorix.voxox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.calls.DialerFragment;
import com.belrorix.voxox.ui.calls.RecentCallsFragment;
import com.belrorix.voxox.ui.contacts.ContactsActivity;
import com.belrorix.voxox.ui.login.SignUpLoginActivity;
import com.belrorix.voxox.ui.messages.MessagesSummaryActivity;
import com.belrorix.voxox.ui.preferences.MoreFragment;
import com.voicepass.R;

/**
 * The launcher and main screen: tabs for messages (0), recent calls (1), keypad (2), contacts (3)
 * and more (4), each showing its fragment, which sets up the action bar itself when told it is
 * selected. A user who is not logged in is sent to the sign-up/login chooser. Notification and
 * dial intents pick the tab they name; the tab's fragment reads the rest of the intent itself.
 */
public class VoxoxTabsActivity extends SherlockFragmentActivity implements View.OnClickListener {
    /**
     * Bundle key holding shownTab across recreation.
     */
    private static final String SELECTED_TAB = "selectedTab";

    /**
     * Order must match TAB_TITLES and the numbers returned by tabForIntent; for example, index 2
     * is the keypad in all three.
     */
    private static final Class<?>[] TAB_FRAGMENTS = {
            MessagesSummaryActivity.MessagesFragment.class,
            RecentCallsFragment.class,
            DialerFragment.class,
            ContactsActivity.ContactsListFragment.class,
            MoreFragment.class };

    private static final int[] TAB_TITLES = {
            R.string.screenname_messages,
            R.string.info_title_calls,
            R.string.info_title_keypad,
            R.string.tab_title_contacts,
            R.string.info_title_more };

    /**
     * Sized from TAB_TITLES, so both arrays must have the same length.
     */
    private final TextView[] tabViews = new TextView[TAB_TITLES.length];
    /**
     * -1 until the first showTab, meaning no tab is shown yet.
     */
    private int shownTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SessionManager.INSTANCE.isLoggedIn(this)) {
            startActivity(new Intent(this, SignUpLoginActivity.class));
            // The tab bar is never built on this path; onPostCreate checks isFinishing so it does
            // not touch the missing views.
            finish();
            return;
        }

        setContentView(R.layout.voxox_tabs);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tabs_bar);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tabViews[i] = new TextView(this);
            tabViews[i].setText(TAB_TITLES[i]);
            tabViews[i].setGravity(Gravity.CENTER);
            // Raw pixels, not dp.
            tabViews[i].setPadding(0, 24, 0, 24);
            tabViews[i].setBackgroundResource(R.drawable.tab_background);
            // The boxed index is read back in onClick to pick the tab.
            tabViews[i].setTag(i);
            tabViews[i].setOnClickListener(this);
            // Width 0 with weight 1 gives each tab an equal share of the bar.
            tabBar.addView(tabViews[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

    }

    /**
     * The first tab is shown once the activity has started, so that its fragment has its views when
     * it is told it is selected.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set when onCreate sent the user to login; showTab would fail on the null tab views.
        if (isFinishing()) {
            return;
        }
        // A recreated screen keeps its tab; its intent was handled when it was first made.
        showTab(savedInstanceState != null ? savedInstanceState.getInt(SELECTED_TAB, 0)
                : Math.max(tabForIntent(getIntent()), 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a fragment reading getIntent() sees this one.
        setIntent(intent);
        int tab = tabForIntent(intent);
        // Before onPostCreate has shown a first tab, onNewIntent does not switch tabs.
        if (tab >= 0 && shownTab >= 0) {
            showTab(tab);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_TAB, shownTab);
    }

    /**
     * The tab an intent asks for, or -1 when it names none.
     */
    private static int tabForIntent(Intent intent) {
        if (intent == null) {
            return -1;
        }
        String action = intent.getAction();
        // Checked first, so a new-messages notification opens messages even if it also carries
        // other data.
        if ("NewMessagesNotification".equals(action)) {
            return 0;
        }
        // Only the presence of "startTab" is tested, not its value; any such intent opens recent
        // calls (tab 1).
        if (intent.hasExtra("startTab")
                || "com.belrorix.voxox.ui.calls.RecentCallsActivity.INTENT_ACTION_NEW_VOICEMAIL_NOTIFICATION".equals(action)
                || "com.csipsimple.phone.action.CALLLOG".equals(action)) {
            return 1;
        }
        // A tel: URI opens the keypad (tab 2).
        if ("tel".equals(intent.getScheme())) {
            return 2;
        }
        return -1;
    }

    private static String tag(int tab) {
        // For example, tab 3 gets the tag "tab3"; the fragment manager finds restored fragments by
        // this tag.
        return "tab" + tab;
    }

    public int getCurrentTabIndex() {
        return shownTab;
    }

    /**
     * Shows the count beside the tab's title; 0 shows the title alone.
     */
    public void setTabBadge(int tab, int count) {
        // Out-of-range tabs, and calls made before the bar is built, are ignored.
        if (tab < 0 || tab >= TAB_TITLES.length || tabViews[tab] == null) {
            return;
        }
        String title = getString(TAB_TITLES[tab]);
        // For example, count 5 formats tab_title_badge with the title and 5; 0 or a negative count
        // restores the plain title.
        tabViews[tab].setText(count > 0 ? getString(R.string.tab_title_badge, title, count) : title);
    }

    /**
     * Lets the user add the number to a new or an existing contact.
     */
    public void showContactPicker(String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        startActivity(intent);
    }

    @Override
    public void onClick(View tabView) {
        // The tag is the Integer set in onCreate and is unboxed to the tab index.
        showTab((Integer) tabView.getTag());
    }

    /**
     * Tells the shown tab's fragment it is left and detaches it, then adds or attaches the new
     * tab's fragment and tells it it is selected once it is in place.
     */
    private void showTab(int tab) {
        // Reselecting the shown tab does nothing, so its fragment is not told twice.
        if (tab == shownTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // The old fragment is told it is left while it is still attached, before the transaction
        // detaches it.
        Fragment shown = shownTab < 0 ? null : fm.findFragmentByTag(tag(shownTab));
        if (shown instanceof OnTabSelectionListener) {
            ((OnTabSelectionListener) shown).setTabSelected(this, false);
        }

        FragmentTransaction ft = fm.beginTransaction();
        if (shown != null) {
            ft.detach(shown);
        }
        Fragment fragment = fm.findFragmentByTag(tag(tab));
        // The first visit creates the fragment; later visits reattach the detached one, which
        // keeps its state.
        if (fragment == null) {
            fragment = Fragment.instantiate(this, TAB_FRAGMENTS[tab].getName());
            ft.add(R.id.tabs_content, fragment, tag(tab));
        } else {
            ft.attach(fragment);
        }
        ft.commit();
        // Runs the commit now, so the new fragment is attached and has its views before
        // setTabSelected(true).
        fm.executePendingTransactions();
        if (shownTab >= 0) {
            tabViews[shownTab].setSelected(false);
        }
        tabViews[tab].setSelected(true);
        // Updated only after the transaction, so shownTab always names an attached fragment.
        shownTab = tab;

        if (fragment instanceof OnTabSelectionListener) {
            ((OnTabSelectionListener) fragment).setTabSelected(this, true);
        }
    }
}
