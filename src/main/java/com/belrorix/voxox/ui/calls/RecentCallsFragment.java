/*
 * Shows recent calls in a list that switches between four filters: all or missed calls from a
 * call-log content provider, and voicemails or recorded calls from DatabaseManager. A spinner
 * chooses all or missed, and two buttons choose voicemail or recorded. Each choice sets filterType
 * and restarts the loader with id 11; onCreateLoader then picks CallLogLoader or
 * SpecialCallsLoader from filterType and searchQuery. onLoadFinished replaces the shared calls
 * list and adapter, then marks call-log entries seen and refreshes the tab badge. Local broadcast
 * receivers for call-history and message updates are registered in onAttach and removed in
 * onDetach.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.csipsimple.api.b_2;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.RecordedCall;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.Direction;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.MessageBase;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.ui.OnTabSelectionListener;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.adapters.RecentCallsAdapter;
import com.belrorix.voxox.ui.calls.RecentCallsActivity.CallFilter;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.AsyncListLoader;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.sip.MissedCallCounter;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as loader callbacks, click and long-click handler, spinner listener and tab listener for
 * the recent-calls list; each helper receiver, connection and listener below is built with this
 * fragment as its argument.
 */
public class RecentCallsFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<MessageBase>>, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener, OnTabSelectionListener {

    private Spinner filterSpinner;
    /**
     * Reset to false in onCreateView so onItemSelected can recognize the spinner's first callback
     * on a new view.
     */
    private boolean spinnerInitialized;
    private Button recordedButton;
    private Button voicemailButton;

    /**
     * Drives onCreateLoader, markCallsRead and closeSearch; defaults to All, and onCreateView
     * re-selects the matching control from it when the view is rebuilt.
     */
    RecentCallsActivity.CallFilter filterType = RecentCallsActivity.CallFilter.All;
    private RecentCallsAdapter adapter;

    /**
     * Holds the rows most recently delivered by a loader; it starts empty so an adapter can be
     * built before any load, and markCallsRead edits it in place.
     */
    private List<MessageBase> calls = new ArrayList<MessageBase>();

    private View searchLayout;
    EditText searchEditText;
    /**
     * Captured by CallLogLoader when the loader is created, so a changed query takes effect only
     * after reloadCalls; closeSearch clears it.
     */
    String searchQuery;

    private BroadcastReceiver callHistoryReceiver;
    private BroadcastReceiver messagesReceiver;

    /**
     * Set by connectSip before the SIP start receiver is registered, so it is already in place
     * when that broadcast arrives.
     */
    String selectedNumber;
    /**
     * Tracks whether sipStartReceiver is registered, so unregisterSipReceiver unregisters it at
     * most once per registration.
     */
    boolean receiverRegistered;

    /**
     * Handed to every RecentCallsAdapter built here; onPause unbinds sipConnection and nulls this
     * field when it is non-null.
     */
    b_2 sipService;
    /**
     * Listens for the SIP start-complete broadcast; it is registered in connectSip and removed in
     * unregisterSipReceiver, which onPause calls.
     */
    private final BroadcastReceiver sipStartReceiver = new SipStartReceiver(this);
    final ServiceConnection sipConnection = new RecentCallsSipConnection(this);
    private View.OnKeyListener searchKeyListener = new KeyEnterBackListener(this);
    private TextWatcher searchTextWatcher = new SearchTextWatcher(this);

    @Override
    public Loader<List<MessageBase>> onCreateLoader(int id, Bundle args) {
        // Stays null for any filter outside the four handled below.
        Loader<List<MessageBase>> result = null;

        // For All "all calls" OR "missed calls"
        if ((RecentCallsActivity.CallFilter.All == filterType) || (RecentCallsActivity.CallFilter.Missed == filterType)) {
            // The call-log filters are the only ones that take the search query.
            result = new CallLogLoader(getActivity(), filterType, searchQuery);
        }
        // For Voice Mails OR Recorded Calls
        else if  ((RecentCallsActivity.CallFilter.VoiceMails == filterType) || (RecentCallsActivity.CallFilter.RecordedCalls == filterType)) {
            // These loaders take no query, which matches the search icon being hidden while either
            // of these filters is active.
            result = new SpecialCallsLoader(getActivity(), filterType);
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader<List<MessageBase>> loader, List<MessageBase> data) {
        onCallsLoaded(loader, data);
    }

    public void onCallsLoaded(Loader<List<MessageBase>> loader, List<MessageBase> calls) {

        // A null result leaves the previous list and adapter in place.
        if (calls != null) {
            this.calls = calls;

            // A new adapter is built for each result rather than refreshing the old one, using the
            // current sipService and this fragment as its listener.
            adapter = new RecentCallsAdapter(getActivity(), R.layout.recent_calls_item,
                    calls, sipService, this);
            setListAdapter(adapter);
        }

        // Entries are marked seen on load only when the activity's current tab is index 1, the
        // same tab whose badge updateVoicemailBadge sets, and a call-log filter is active;
        // otherwise setTabSelected marks them when the tab is shown.
        if ((1 == ((VoxoxTabsActivity)getActivity()).getCurrentTabIndex()) &&
            ((RecentCallsActivity.CallFilter.All == filterType) || (RecentCallsActivity.CallFilter.Missed == filterType))) {
            markCallsRead();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<MessageBase>> arg0) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registering against the attaching activity keeps both receivers alive while the view is
        // destroyed and recreated; onDetach removes them.
        registerCallHistoryReceiver();
        registerMessageReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_recent_calls_list_fragment, container, false);

        filterSpinner = (Spinner)view.findViewById(R.id.recent_calls_all);
        // Reset on every new view so onItemSelected can skip the spinner's first callback when a
        // button filter is active.
        spinnerInitialized = false;
        filterSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapter =
                        ArrayAdapter.createFromResource(getActivity(), R.array.recent_calls_menu_options, R.layout.recent_calls_all_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(adapter);

        recordedButton = (Button)view.findViewById(R.id.recent_calls_recorded);
        recordedButton.setOnClickListener(this);
        // Without the feature status the recorded button is hidden unless new recorded calls
        // exist; INVISIBLE keeps its space in the layout, and selectFilter still guards the same
        // case.
        if (!"FEATURE_ENABLED".equals(SessionManager.INSTANCE.getFeatureStatusTwo(VoxoxApp.getInstance()))) {
            if (DatabaseManager.INSTANCE.countNewRecordedCalls() == 0) {
                recordedButton.setVisibility(View.INVISIBLE);
            }
        }

        voicemailButton = (Button)view.findViewById(R.id.recent_calls_voicemail);
        voicemailButton.setOnClickListener(this);

        // Exactly one of the three controls ends up selected, mirroring filterType; selectFilter
        // and onItemSelected keep the same rule.
        filterSpinner.setSelected(false);
        recordedButton.setSelected(false);
        voicemailButton.setSelected(false);

        // restore filterType after rotation
        if (CallFilter.VoiceMails == filterType) {
            voicemailButton.setSelected(true);
        }
        else if (CallFilter.RecordedCalls == filterType) {
            recordedButton.setSelected(true);
        }
        // default is filterSpinner selected
        else {
            filterSpinner.setSelected(true);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The search box lives in the activity's layout, not this fragment's view, so it is looked
        // up once the activity exists.
        searchLayout = getActivity().findViewById(R.id.search_calls_searchbox_layout);
        searchEditText = (EditText)getActivity().findViewById(R.id.search_calls_searchbox_text);
        searchEditText.setOnKeyListener(searchKeyListener);
        searchEditText.setImeActionLabel("Go", KeyEvent.KEYCODE_ENTER);
        searchEditText.setHint(getResources().getString(R.string.hint_search_recent_calls));

        // create menu to show search button
        setHasOptionsMenu(true);

        adapter = new RecentCallsAdapter(getActivity(), R.layout.recent_calls_item,
                calls, sipService, this);

        // Initialize Loader to load DB
        getActivity().getSupportLoaderManager().initLoader(11, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsTracker.getInstance().trackCallsScreen();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity intent persists across resumes, so the startTab extra is removed after
        // handling to stop the filter being applied again on the next resume.
        Intent newIntent = getActivity().getIntent();

        // select the filter requested by the intent
        if ((null != newIntent) && newIntent.hasExtra("startTab")) {
            // The extra carries a view id; selectFilter maps the recorded and voicemail ids to
            // their filters and any other id to All.
            int startTab = newIntent.getIntExtra("startTab", R.id.recent_calls_all);
            selectFilter(startTab);
        }
        if (null != newIntent) {
            // Spinner changes reach onItemSelected, where position 1 means Missed.
            if ("com.csipsimple.phone.action.CALLLOG".equals(newIntent.getAction())) {
                // select "missed" in the spinner
                filterSpinner.setSelection(1);
            }
        }

        // Undefine the intent extra because we already handled it.
        if (null != newIntent) {
            newIntent.removeExtra("startTab");
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // With the receiver removed on pause, a SIP start that completes while the fragment is
        // paused is not received here.
        unregisterSipReceiver();

        if(sipService != null) {
            // Unbind failures are ignored so that pause finishes and sipService is still cleared.
            try {
                getActivity().unbindService(sipConnection);
            }catch (Exception e) {
            }
            sipService = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter before the view is destroyed drops the list's reference to the
        // adapter and its rows.
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // getActivity is checked because it can be null at this point.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(callHistoryReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(messagesReceiver);
        }
    }

    @Override
    public void setTabSelected(SherlockFragmentActivity activity, boolean shouldShow) {
        // Ignored before the fragment is added, since getString and the views need an attached
        // activity.
        if(activity == null || !isAdded()) return;

        ActionBar actionBar = activity.getSupportActionBar();
        if (shouldShow) {

            // Set title and background of the ActionBar
            actionBar.setTitle(getString(R.string.info_title_calls));
            // The colour resource is read as a string and parsed, so it must be in a form
            // Color.parseColor accepts, such as #RRGGBB.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));

            // Mark calls as viewed and update the counters on the VoiceMail button
            // and the tab badge
            markCallsRead();
        }
        else {
            // Leaving the tab closes any open search and reloads, so the list is unfiltered when
            // the tab is shown again; list navigation is reset to standard.
            closeSearch(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setListNavigationCallbacks(null,null);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.RecentCalls_list_item_info: {
                // The info button's tag holds the MessageBase for its row.
                MessageBase call = (MessageBase)view.getTag();

                // voicemails and recorded calls get their own details dialog
                CallDetailsDialogFragment fragment;
                // Level holds a MessageType ordinal for rows built by SpecialCallsLoader, while
                // CallLogLoader sets level 2 on every row it builds.
                if (MessageType.VOICEMAIL.ordinal() == call.getLevel() || MessageType.RECORDCALLS.ordinal() == call.getLevel()) {
                    fragment = createDetailDialog(call);
                }
                else {
                    fragment = new CallDetailsDialogFragment(call, new RecentCallsCallbackForwarder(this));
                }
                fragment.show(getFragmentManager(), null);
                break;
            }

            case R.id.contact_adapter_layout_main: {
                // The row's tag is its holder; the call itself is read from the tag on the
                // holder's info button.
                RecentCallsAdapter.RecentCallHolder holder = (RecentCallsAdapter.RecentCallHolder)view.getTag();
                MessageBase call = (MessageBase)holder.infoButton.getTag();

                // show details dialog for voicemails and recorded calls
                if (MessageType.VOICEMAIL.ordinal() == call.getLevel() || MessageType.RECORDCALLS.ordinal() == call.getLevel()) {
                    createDetailDialog(call).show(getFragmentManager(), null);
                }
                // for calls, dial the number
                else if (2 == call.getLevel() && (null != call.getCategory())) {
                    // Only level-2 rows that have a contact category are dialled; the display
                    // number is passed through keepPlusAndDigits and formatPhone before
                    // connectSip.
                    String fNumber = PhoneNumbers.formatPhone(PhoneNumbers.keepPlusAndDigits(call.getCategory().getDisplayNumber()));
                    connectSip(fNumber);
                }
                break;
            }

            default:
                // Any other clicked view, such as the recorded or voicemail button, is treated as
                // a filter choice.
                Log.d("RecentCallsListFragment", "Something else");
                selectFilter(view.getId());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Opens the activity's contact picker with the row's normalized number; returning true
        // consumes the long press, so no click follows it.
        RecentCallsAdapter.RecentCallHolder holder = (RecentCallsAdapter.RecentCallHolder)v.getTag();
        MessageBase call = (MessageBase)holder.infoButton.getTag();

        if (null != call.getCategory()) {
            String fNumber = PhoneNumbers.formatPhone(PhoneNumbers.keepPlusAndDigits(call.getCategory().getDisplayNumber()));
            ((VoxoxTabsActivity)getActivity()).showContactPicker(fNumber);
        }
        return true;
    }

    final void connectSip(String number) {

        // Stored even when the service cannot be started below.
        selectedNumber = number;

        FragmentActivity activity = getActivity();
        // Skipped when the fragment is detached or has no activity, since the service start and
        // receiver registration both need the activity.
        if (activity != null && !isDetached()) {
            VoxoxApp.startSipService(activity);
            registerSipReceiver();
        }
    }

    private void registerSipReceiver() {
        // Wait for the SIP service to start
        IntentFilter intentfilter = new IntentFilter("com.csipsimple.service.SIP_START_COMPLETE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sipStartReceiver, intentfilter);
        receiverRegistered = true;
    }

    final void unregisterSipReceiver() {

        // Unregister the SIP service receiver
        if (receiverRegistered) {
            // The flag is cleared first, so repeated calls do nothing.
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sipStartReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removes list dividers; done here because getListView needs the view that has just been
        // created.
        getListView().setDivider(null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first callback after layout keeps a voicemail or recorded filter already chosen.
        if (!spinnerInitialized) {
            spinnerInitialized = true;
            // For example, after rotation with VoiceMails active, the spinner's first callback at
            // position 0 returns here instead of switching the filter to All.
            if ((CallFilter.VoiceMails == filterType) || (CallFilter.RecordedCalls == filterType)) {
                return;
            }
        }
        filterSpinner.setSelected(true);
        recordedButton.setSelected(false);
        voicemailButton.setSelected(false);

        // Select the appropriate filter
        if (0 == position) {
            // Position 0 is All; any other position becomes Missed.
            filterType = CallFilter.All;
        }
        else {
            filterType = CallFilter.Missed;
            // Cancel Missed call notification
            NotificationHelper notificationHelper = new NotificationHelper();
            // Choosing Missed also clears the missed-call notification.
            notificationHelper.cancelMissedCallNotification();
        }

        // show search icon
        setMenuVisibility(true);

        // Reload filtered contents into the list view
        reloadCalls();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_actionbar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.menuitem_search == item.getItemId()) {
            showSearch();
        }

        // Returns true for every item, including ones this fragment does not handle.
        return true;
    }

    private void showSearch() {
        SherlockFragmentActivity activity = this.getSherlockActivity();
        if(activity == null && !isAdded()) return;

        // The action bar is hidden while the search box takes its place; closeSearch reverses both
        // steps.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();

            searchLayout.setVisibility(View.VISIBLE);
            // The watcher is added here and removed in closeSearch, so it is active only while
            // search is open.
            searchEditText.addTextChangedListener(searchTextWatcher);
            searchEditText.requestFocus();

            // Show the keyboard
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void closeSearch(boolean reloadCalls) {
        SherlockFragmentActivity activity = this.getSherlockActivity();
        if(activity == null || !isAdded()) return;

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar!= null) {
            actionBar.show();

            searchLayout.setVisibility(View.GONE);
            try {
                // Wrapped so that a failed removal does not stop the rest of the close.
                searchEditText.removeTextChangedListener(searchTextWatcher);
            }catch (Exception e) {
            }
            // Cleared after the watcher is removed, so the watcher does not see this change.
            searchEditText.setText("");

            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

            // Reload Call log if the flag is set to do so.
            searchQuery = "";
            // selectFilter passes false because it reloads after the switch anyway, which avoids
            // restarting the loader twice.
            if (reloadCalls) {
                reloadCalls();
            }
        }

        // hide the search icon when not relevant
        if ((CallFilter.VoiceMails == filterType)|| (CallFilter.RecordedCalls == filterType)) {
            // Search applies only to the call-log filters, so the menu is hidden for the other
            // two.
            setMenuVisibility(false);
        }
    }

    private void selectFilter(int viewId) {
        switch (viewId) {
            case R.id.recent_calls_recorded:
                // With the feature enabled the recorded filter can always be chosen; without it,
                // only when new recorded calls exist. Otherwise a toast shows the upgrade message,
                // filterType stays as it was, and reloadCalls after the switch still runs.
                if ("FEATURE_ENABLED".equals(SessionManager.INSTANCE.getFeatureStatusTwo(VoxoxApp.getInstance()))) {
                    filterSpinner.setSelected(false);
                    recordedButton.setSelected(true);
                    voicemailButton.setSelected(false);

                    filterType = CallFilter.RecordedCalls;

                    // close the search box (if any) and hide search icon when not relevant
                    closeSearch(false);
                    setMenuVisibility(false);
                } else {
                    if (DatabaseManager.INSTANCE.countNewRecordedCalls() == 0) {
                        AppUtils.showToast(VoxoxApp.getInstance(), SessionManager.INSTANCE.getUpgradeMessageTwo(VoxoxApp.getInstance()), true);
                        break;
                    } else {
                        filterSpinner.setSelected(false);
                        recordedButton.setSelected(true);
                        voicemailButton.setSelected(false);

                        filterType = CallFilter.RecordedCalls;

                        // close the search box (if any) and hide search icon when not relevant
                        closeSearch(false);
                        setMenuVisibility(false);
                    }
                }
                break;
            case R.id.recent_calls_voicemail:
                filterSpinner.setSelected(false);
                recordedButton.setSelected(false);
                voicemailButton.setSelected(true);

                filterType = CallFilter.VoiceMails;

                // close the search box (if any) and hide search icon when not relevant
                closeSearch(false);
                setMenuVisibility(false);
                break;

            default:
                filterSpinner.setSelected(true);
                recordedButton.setSelected(false);
                voicemailButton.setSelected(false);

                // Any id other than the two buttons resets to All, including
                // R.id.recent_calls_all, which is the default for the startTab extra; the
                // spinner's position is not changed here.
                filterType = CallFilter.All;
                setMenuVisibility(true);
                break;
        }
        // Reload filtered contents into the list view
        reloadCalls();
    }

    /**
     * restartLoader drops the old loader and calls onCreateLoader again, so the current filterType
     * and searchQuery take effect; the id must match the one given to initLoader.
     */
    final void reloadCalls() {
        // Reload Loader to load DB with the new filter
        getActivity().getSupportLoaderManager().restartLoader(11, null, this);
    }

    public boolean closeSearchIfOpen() {

        boolean result = false;
        // Reports whether search was open, so the caller knows whether anything was closed; it
        // does not reload.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            closeSearch(false);
            result = true;
        }

        return result;
    }

    private void markCallsRead() {

        // Cancel Missed call notification
        if (CallFilter.Missed == filterType) {
            // The missed-call notification is cleared only for the Missed filter.
            NotificationHelper notificationHelper = new NotificationHelper();
            notificationHelper.cancelMissedCallNotification();
        }

        // Set all unread entries to viewed
        if ((CallFilter.Missed == filterType) || (CallFilter.All == filterType)) {
            // Each unseen entry is replaced in the list by the call that withSeen returns, and the
            // change is written through SipManager using the call-log _id held in priority and the
            // uid; entries already seen are left alone.
            for(int i = 0; i < calls.size(); i++) {
                SimpleCall call = (SimpleCall) calls.get(i);
                if (!call.isSeen()) {
                    call = call.withSeen(true);
                    calls.set(i, call);
                    SipManager.INSTANCE.markCallSeen(VoxoxApp.getInstance(),
                            call.getPriority(), call.getUid(), call.isSeen());
                }
            }

            // The badge is recounted after marking, so the tab reflects the calls just seen.
            updateVoicemailBadge();
        }
    }

    /**
     * Get new (unviewed) voice mails and missed calls and update the tab icon
     * with the counter
     */
    final void updateVoicemailBadge() {
        Context context = VoxoxApp.getInstance();

        // The tab badge is the sum of both counts; for example, 3 missed calls and 2 new
        // voicemails give a badge of 5.
        int missedCalls = MissedCallCounter.countMissedCalls(VoxoxApp.getInstance());
        int voicemailCalls = DatabaseManager.INSTANCE.countNewVoicemails();

        // set badge into the tabs
        ((VoxoxTabsActivity)getActivity()).setTabBadge(1, missedCalls + voicemailCalls);

        // set the VoiceMail count on its button
        if (0 != voicemailCalls) {
            // With voicemails waiting, the button shows the count, four spaces, then the label in
            // the red colour; at zero it goes back to the plain label and the normal filter
            // colour.
            voicemailButton.setText(Integer.toString(voicemailCalls) + "    " + context.getResources().getString(R.string.menu_voicemails_calls));
            voicemailButton.setTextColor(context.getResources().getColor(R.color.colorBgLightRed));
        }
        else {
            voicemailButton.setText(R.string.menu_voicemails_calls);
            voicemailButton.setTextColor(context.getResources().getColor(R.color.segmentedMenuFilterTextColor));
        }
    }

    private CallDetailsDialogFragment createDetailDialog(MessageBase message) {
        // Voicemail and recorded rows both open VoicemailDetailFragment, built with this
        // fragment's QueryCallbackForwarder.
        return new VoicemailDetailFragment(message, new QueryCallbackForwarder(this), false);
    }

    private static final class CallLogLoader extends AsyncListLoader<MessageBase> {
        /**
         * The index comments match this order, but loadData finds columns by name with
         * getColumnIndex, so reordering does not break it; the last two columns are not CallLog
         * constants.
         */
        private static final String[] PROJECTION = new String[]{
            CallLog.Calls._ID, // 0
            CallLog.Calls.CACHED_NAME, // 1
            CallLog.Calls.CACHED_NUMBER_LABEL, // 2
            CallLog.Calls.CACHED_NUMBER_TYPE, // 3
            CallLog.Calls.DURATION, // 4
            CallLog.Calls.DATE, // 5
            CallLog.Calls.NEW, // 6
            CallLog.Calls.NUMBER, // 7
            CallLog.Calls.TYPE, // 8
            "call_voxox_uid_text", //9
            "account_id", //10
        };
        private final Context context;
        private final CallFilter filter;
        /**
         * Not final because loadData trims it in place.
         */
        private String query;

        public CallLogLoader(
                Context context, CallFilter filter, String query) {

            super(context);
            this.context = context;
            this.filter = filter;
            this.query = query;
        }

        @Override
        public List<MessageBase> loadInBackground() {
            return loadData();
        }

        @Override
        public List<MessageBase> loadData() {
            boolean searching = false;
            String selection = null;
            String[] selectionArgs = null;

            // The Missed filter becomes a SQL selection on the call type.
            if (CallFilter.Missed == filter) {
                selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " ";
            }

            // If there is a Query Criteria setup in the Search Box, add it to the filter
            if (!TextUtils.isEmpty(query)) {
                // A search replaces the missed selection with a name-or-number LIKE match; for
                // example, the query " 555 " is trimmed and passed as "%555%" for both arguments.
                query = query.trim();
                searching = true;
                selection = CallLog.Calls.CACHED_NAME + " LIKE ?  OR " + CallLog.Calls.NUMBER + " LIKE ? ";
                selectionArgs = new String[] { "%" + query + "%", "%" + query + "%" };
            }

            // Rows arrive in the call log's default sort order.
            Cursor candidates = context.getContentResolver().query(
                    com.csipsimple.api.f.a, PROJECTION, selection, selectionArgs,
                    CallLog.Calls.DEFAULT_SORT_ORDER);

            List<MessageBase> messages = new ArrayList<MessageBase>();
            try {
                // An empty cursor yields an empty list; an exception while reading ends the loop
                // and returns the rows gathered so far, and the cursor is closed in finally when
                // it is non-null.
                if (candidates.getCount() > 0) {
                    candidates.moveToFirst();

                    // Index of columns of the database
                    int callLogNumberColumn = candidates.getColumnIndex(CallLog.Calls.NUMBER);
                    int callLogTypeColumn   = candidates.getColumnIndex(CallLog.Calls.TYPE);
                    int callLogIdColumn     = candidates.getColumnIndex(CallLog.Calls._ID);
                    int callLogUidColumn    = candidates.getColumnIndex("call_voxox_uid_text");
                    int callLogDateColumn   = candidates.getColumnIndex(CallLog.Calls.DATE);
                    int callLogDurationColumn   = candidates.getColumnIndex(CallLog.Calls.DURATION);
                    int callLogNewColumn   = candidates.getColumnIndex(CallLog.Calls.NEW);

                    // Search
                    do {
                        String callNumber = candidates.getString(callLogNumberColumn);
                        int type = candidates.getInt(callLogTypeColumn);
                        // The title starts as the user's own id; for outgoing calls the two are
                        // swapped, so the dialled number becomes the title and the user id the
                        // subtitle.
                        String title = SessionManager.INSTANCE.getUserId(VoxoxApp.getInstance());
                        int priority = candidates.getInt(callLogIdColumn);
                        String uid = candidates.getString(callLogUidColumn);
                        long date = candidates.getLong(callLogDateColumn);
                        long duration = candidates.getLong(callLogDurationColumn);
                        // A NEW value of 1 means the row is unseen; any other value counts as
                        // viewed.
                        boolean viewed = candidates.getInt(callLogNewColumn) != 1;

                        String subtitle;
                        boolean missed;
                        boolean incoming;
                        switch(type) {
                            case CallLog.Calls.INCOMING_TYPE:
                                subtitle = callNumber;
                                missed = false;
                                incoming = true;
                                break;
                            case CallLog.Calls.OUTGOING_TYPE:
                                subtitle = title;
                                title = callNumber;
                                missed = false;
                                incoming = false;
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                subtitle = callNumber;
                                missed = true;
                                incoming = true;
                                break;
                            // Unknown call types get empty number, title and subtitle, and are
                            // neither missed nor incoming.
                            default:
                                callNumber = "";
                                subtitle = "";
                                title = "";
                                missed = false;
                                incoming = false;
                                break;
                        }

                        // When extractSipUser finds a user part it is used for the contact lookup;
                        // otherwise the raw number is used.
                        String contact = AppUtils.extractSipUser(callNumber);
                        if (TextUtils.isEmpty(contact)) {
                            contact = callNumber;
                        }

                        PhoneNumber cat = null;
                        if (null != contact) {
                            String fNumber = PhoneNumbers.keepPlusAndDigits(contact);
                            cat = ContactManager.INSTANCE.findContact(fNumber, -1);
                        }

                        // Rows with no uid are skipped, so they never reach the list.
                        if (uid != null) {
                            // Level 2 marks call-log rows, which onClick dials; the duration is
                            // stored in updatedAt and the call-log _id in priority, which
                            // markCallsRead later passes to markCallSeen.
                            SimpleCall call = new SimpleCall.Builder()
                                    .setTitle(title)
                                    .setSubtitle(subtitle)
                                    .setCategory(cat)
                                    .setPriority(priority)
                                    .setCreatedAt(date)
                                    .setUpdatedAt(duration)
                                    .setLevel(2)
                                    .setUid(uid)
                                    .setMissed(missed)
                                    .setSeen(viewed)
                                    .setIncoming(incoming)
                                    .build();

                            // a search replaces the missed-calls selection, so filter missed calls here
                            if (searching && (filter == CallFilter.Missed)) {
                                // For example, with Missed active and a search for "555", a
                                // matching outgoing call is dropped while a matching missed call
                                // is kept.
                                if (CallLog.Calls.MISSED_TYPE == type) {
                                    messages.add(call);
                                }
                            }
                            else {
                                messages.add(call);
                            }
                        }
                    } while (candidates.moveToNext());
                }
            }
            catch (Exception exception) {}
            finally {
                if (null != candidates) {
                    candidates.close();
                }
            }

            return messages;
        }
    }

    /**
     * Loads voicemail or recorded-call rows from DatabaseManager by message type; unlike
     * CallLogLoader it applies no search query.
     */
    private static final class SpecialCallsLoader extends AsyncListLoader<MessageBase> {
        private final Context context;
        private final CallFilter filter;

        @Override
        public List<MessageBase> loadInBackground() {
            return loadData();
        }

        public SpecialCallsLoader(
                Context context, CallFilter filter) {

            super(context);
            this.context = context;
            this.filter = filter;
        }

        @Override
        public List<MessageBase> loadData() {
            Cursor results = null;

            // get all voicemails messages
            if (CallFilter.VoiceMails == filter) {
                // The filter selects the message type; for any other filter the cursor stays null.
                results = com.belrorix.voxox.internal.database.DatabaseManager.INSTANCE.getMessagesByType(MessageType.VOICEMAIL);
            }
            // get all recorded messages
            else if (CallFilter.RecordedCalls == filter) {
                results = com.belrorix.voxox.internal.database.DatabaseManager.INSTANCE.getMessagesByType(MessageType.RECORDCALLS);
            }

            List<MessageBase> messages = new ArrayList<MessageBase>();
            try {
                // Empty results, exceptions and cursor closing are handled the same way as in
                // CallLogLoader.
                if (results.getCount() > 0) {
                    results.moveToFirst();

                    // Index of columns in database table
                    int callLogToIndex = results.getColumnIndex("to_did");
                    int callLogFromIndex = results.getColumnIndex("from_did");
                    int IdIndex = results.getColumnIndex("_id");
                    int MessageIdIndex = results.getColumnIndex("message_id");
                    int DirectionIndex = results.getColumnIndex("direction");
                    int TimestampIndex = results.getColumnIndex("timestamp");
                    int DurationIndex = results.getColumnIndex("duration");
                    int ServerTimestampIndex = results.getColumnIndex("server_timestamp");
                    int TypeIndex = results.getColumnIndex("type");
                    int StatusIndex = results.getColumnIndex("status");
                    int TranslatedBodyIndex = results.getColumnIndex("translated");
                    int BodyIndex = results.getColumnIndex("body");

                    // Search
                    do {
                        String toDid = results.getString(callLogToIndex);
                        String fromDid = results.getString(callLogFromIndex);
                        int id = results.getInt(IdIndex);
                        String messageId = results.getString(MessageIdIndex);
                        // Direction, type and status are stored as ordinals and mapped back with
                        // Message2's helpers.
                        Direction direction = Message2.directionFromOrdinal(results.getInt(DirectionIndex));
                        long timestamp = results.getLong(TimestampIndex);
                        long duration = results.getLong(DurationIndex);
                        long serverTimestamp = results.getLong(ServerTimestampIndex);
                        Message2.MessageType type = Message2.typeFromOrdinal(results.getInt(TypeIndex));
                        Message2.MessageStatus status = Message2.statusFromOrdinal(results.getInt(StatusIndex));
                        String translated = results.getString(TranslatedBodyIndex);
                        String body = results.getString(BodyIndex);

                        String contact;
                        // The remote party is the sender for inbound messages and the recipient
                        // otherwise; it is used only for the contact lookup.
                        if(Direction.INBOUND == direction) {
                            contact = fromDid;
                        }
                        else {
                            contact = toDid;
                        }

                        String sipUser = AppUtils.extractSipUser(contact);
                        if (TextUtils.isEmpty(sipUser)) {
                            sipUser = contact;
                        }

                        PhoneNumber cat = null;
                        if (null != sipUser) {
                            String fNumber = PhoneNumbers.keepPlusAndDigits(sipUser);
                            cat = ContactManager.INSTANCE.findContact(fNumber, -1);
                        }

                        // Level is set to the row's MessageType ordinal, which onClick compares
                        // with VOICEMAIL and RECORDCALLS to open the detail dialog; createdAt
                        // takes the server timestamp, while the local one goes into its own field.
                        MessageBase message = new RecordedCall.Builder()
                                .setTitle(toDid)
                                .setSubtitle(fromDid)
                                .setCategory(cat)
                                .setPriority(id)
                                .setCreatedAt(serverTimestamp)
                                .setUpdatedAt(duration)
                                .setLevel(type.ordinal())
                                .setMessageId(messageId)
                                .setDirection(direction)
                                .setLocalTimestamp(timestamp)
                                .setStatus(status)
                                .setTranslatedBody(translated)
                                .setBody(body)
                                .build();

                        messages.add(message);
                    } while (results.moveToNext());
                }
            }
            catch (Exception exception) {}
            finally {
                if (null != results) {
                    results.close();
                }
            }

            return messages;
        }
    }

    private void registerCallHistoryReceiver() {

        // A new receiver object is created on each attach and kept in the field, so onDetach
        // unregisters that same instance.
        callHistoryReceiver = new CallHistoryUpdateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateCallHistory");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callHistoryReceiver, intentFilter);
    }

    private void registerMessageReceiver() {

        messagesReceiver = new MessageUpdateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // One receiver handles both the message dataset update and the message-type-filter update
        // broadcasts.
        intentFilter.addAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        intentFilter.addAction("com.belrorix.voxox.internal.SessionManager.MESSAGE_TYPE_FILTERS_UPDATED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messagesReceiver, intentFilter);
    }
}
