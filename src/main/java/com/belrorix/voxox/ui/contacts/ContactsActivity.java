/*
 * Hosts one ContactsListFragment that lists contacts from ContactManager through a background
 * cursor loader, narrowed by a search query and a filter. As loads start and finish, the views
 * switch between a loading status, the list and a no-data message. A local broadcast receiver for
 * dataset updates is registered in onActivityCreated and removed in onDestroyView. Tapping a row
 * opens the contact or group details screen. The search box, the options menu and the tab
 * callbacks change searchQuery or the action bar, and the search box restarts the loader.
 */
package com.belrorix.voxox.ui.contacts;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.flavor.BuildCheck;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.ui.OnTabSelectionListener;
import com.belrorix.voxox.ui.adapters.ContactListAdapter2;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivity;
import com.belrorix.voxox.utils.AsyncCursorLoader;
import com.belrorix.voxox.utils.DeviceInfo;
import com.voicepass.R;

import java.util.ArrayList;

public class ContactsActivity extends SherlockFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null)
        {
            ContactsListFragment list = new ContactsListFragment();
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Keeps the saved state bundle non-empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Serves as the callbacks for loader id 0 and as a tab selection listener. The raw
     * LoaderCallbacks type is why onLoadFinished receives an Object and casts it.
     */
    public static class ContactsListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks, OnTabSelectionListener
    {
        /**
         * Values are passed unchanged to ContactManager.queryContactsWithFilter by the loader.
         */
        public enum ContactsFilter
        {
            ALL, FAVORITE, VOXOX, GROUPS, EXEMPTGROUPS
        }

        /**
         * Read by onCreateLoader together with searchQuery, so a change only takes effect when a
         * new loader is created.
         */
        ContactsFilter filter = ContactsFilter.ALL;
        /**
         * hideSearchBox resets this to null before reloading.
         */
        String searchQuery;
        EditText searchBox;
        ContactListAdapter2 contactsAdapter;
        /**
         * Restored as the selected spinner entry each time the options menu is built.
         */
        int selectedNavIndex;
        View contactsForm;
        View contactsStatus;
        private View noDataView;
        private BroadcastReceiver updateReceiver;
        private View searchBoxLayout;
        /**
         * Both listeners are created with the fragment. The key listener is attached once in
         * onActivityCreated, while the text watcher is only attached while the search box is
         * shown.
         */
        View.OnKeyListener searchKeyListener = new ContactsKeyListener(this);
        TextWatcher searchTextWatcher = new ContactsSearchTextWatcher(this);

        /**
         * Static, so it holds no reference to the fragment. It captures the query and filter when
         * it is created, so later field changes need a new loader.
         */
        public static final class ContactsCursorLoader extends AsyncCursorLoader
        {
            private final ContactsFilter filter;
            private final String query;

            public ContactsCursorLoader(final Context context, final String query, final ContactsFilter filter)
            {
                super(context);
                this.query = query;
                this.filter = filter;
            }

            @Override
            public Cursor loadInBackground()
            {
                // Runs on the loader's background thread and delegates to loadCursor, so both
                // paths issue the same query.
                return loadCursor();
            }

            @Override
            public Cursor loadCursor()
            {
                return ContactManager.INSTANCE.queryContactsWithFilter(query, filter, false);
            }
        }

        @Override
        public android.support.v4.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args)
        {
            // Copies the current searchQuery and filter into the new loader.
            return new ContactsCursorLoader(getActivity(), searchQuery, filter);
        }

        @Override
        public void onLoadFinished(final android.support.v4.content.Loader loader, final Object data)
        {
            // The Object is the Cursor produced by ContactsCursorLoader.
            onContactsLoaded(loader, (Cursor) data);
        }

        public void onContactsLoaded(final android.support.v4.content.Loader<Cursor> loader, final Cursor cursor)
        {
            if (contactsAdapter != null)
            {
                // swapCursor returns the old cursor without closing it, leaving the cursor's
                // lifetime to the loader.
                contactsAdapter.swapCursor(cursor);
            }
            // A null or empty cursor counts as no contacts, so the no-data message shows. Either
            // way, loading is over.
            if (cursor != null && cursor.getCount() != 0)
            {
                updateViewState(false, true);
            }
            else
            {
                updateViewState(false, false);
            }
        }

        @Override
        public void onLoaderReset(final android.support.v4.content.Loader loader)
        {
            // Drops the adapter's reference before the loader releases the cursor.
            if (contactsAdapter != null)
            {
                contactsAdapter.swapCursor(null);
            }
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
        {
            // Inflated without a parent, so the layout's root parameters are not resolved against
            // the container.
            return inflater.inflate(R.layout.activity_contacts, null);
        }

        /**
         * Prepare the list view; it will be hidden/shown as the object list is loaded.
         **/
        @Override
        public void onActivityCreated(final Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            final FragmentActivity activity = getActivity();
            contactsForm = activity.findViewById(R.id.contacts_form);
            contactsStatus = activity.findViewById(R.id.contacts_status);
            noDataView = activity.findViewById(R.id.contacts_no_data_textview);
            searchBoxLayout = activity.findViewById(R.id.search_contacts_searchbox_layout);
            searchBox = (EditText) activity.findViewById(R.id.search_contacts_searchbox_text);
            searchBox.setHint(getResources().getString(R.string.hint_search_contacts));
            searchBox.setOnKeyListener(searchKeyListener);
            // The IME action shows the label Go and uses KEYCODE_ENTER as its action id.
            searchBox.setImeActionLabel("Go", KeyEvent.KEYCODE_ENTER);
            // The no-contacts logo is hidden unless the build flavor check matches.
            if (!BuildCheck.INSTANCE.matchesHp()){
            	  View myLayout = activity.findViewById(R.id.Contacts_contacts_form_no_contacts_layout_logo);
            	  myLayout.setVisibility(View.GONE);
            }
            setHasOptionsMenu(true);
            // The cursor columns android_id and name are bound, in that order, to each row's
            // status message and display name views.
            String[] uiBindFrom = { "android_id", "name" };
            int[] uiBindTo = { R.id.contactListContactStatusMessage, R.id.contactListContactDisplayName };
            // The adapter starts with no cursor; onContactsLoaded supplies one.
            contactsAdapter = new ContactListAdapter2(activity, R.layout.contact_list_item, null, uiBindFrom, uiBindTo);
            View headerView = activity.getLayoutInflater().inflate(R.layout.contact_add_group_messaging_header, null);
            // The header is added hidden, but it still takes list position 0. This is why
            // onListItemClick subtracts the header count before moving the cursor.
            headerView.setVisibility(View.GONE);
            // Headers are added before setListAdapter, which older ListView versions require.
            getListView().addHeaderView(headerView);
            setListAdapter(contactsAdapter);
            getListView().setOnScrollListener(new ContactsScrollStateListener(this));
            // Shows the loading status until the first load finishes.
            updateViewState(true, false);
            // Loader id 0 is the only one used, and hideSearchBox restarts it under the same id.
            getLoaderManager().initLoader(0, null, this);
            // Paired with the unregister call in onDestroyView.
            registerUpdateReceiver();
        }

        public void showSearchBox()
        {
            // The action bar is hidden while searching; hideSearchBox shows it again.
            getSherlockActivity().getSupportActionBar().hide();
            searchBoxLayout.setVisibility(View.VISIBLE);
            searchBox.addTextChangedListener(searchTextWatcher);
            searchBox.requestFocus();
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
        }

        public void hideSearchBox()
        {
            // Returns early when the fragment is not attached, since every later step needs the
            // activity.
            if (getSherlockActivity() == null || !isAdded())
            {
                return;
            }

            getSherlockActivity().getSupportActionBar().show();
            searchBoxLayout.setVisibility(View.GONE);
            try
            {
                // Removed before the text is cleared below, so the reset to an empty string does
                // not reach the watcher.
                searchBox.removeTextChangedListener(searchTextWatcher);
            }
            catch (Exception e)
            {
            }

            searchBox.setText("");
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            // Cleared first so the restarted loader is created with a null query.
            searchQuery = null;
            // restartLoader drops the current loader and calls onCreateLoader again, which reads
            // the updated fields.
            getLoaderManager().restartLoader(0, null, this);
        }

        /**
         * If search box in visible the search box will be hidden and method will return true.
         * Otherwise nothing will change and method will return false.
         * 
         * @return true if a search box was hidden
         */
        public boolean hideSearchIfVisible()
        {
            // The result tells callers whether anything was hidden.
            if (searchBoxLayout.getVisibility() == View.VISIBLE)
            {
                hideSearchBox();
                return true;
            }

            return false;
        }

        @Override
        public void onDestroyView()
        {
            final FragmentActivity activity = getActivity();
            if (activity != null)
            {
                // Guarded because getActivity can already be null here. The receiver was
                // registered against the activity in onActivityCreated.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
            }
            // Detaches the adapter before the list view is torn down.
            setListAdapter(null);
            super.onDestroyView();
        }

        @Override
        public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
        {
            inflater.inflate(R.menu.contacts_list_options_menu, menu);
            ActionBar actionBar = getSherlockActivity().getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            // The spinner itself is never shown; only its adapter feeds the action bar's list
            // navigation.
            Spinner spinner = new Spinner(actionBar.getThemedContext());
            ArrayList<String> list = new ArrayList<String>();
            // The entry order sets the navigation indices: 0 is all contacts, 1 the app's own
            // contacts and 2 favorites.
            list.add(getString(R.string.menu_all_contacts));
            list.add(getString(R.string.spinner_voxox_contacts, getString(R.string.application_name)));
            list.add(getString(R.string.menu_favorite_contacts));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(), R.layout.sherlock_spinner_item, list);
            adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            ContactsFilterNavigationListener callback = new ContactsFilterNavigationListener(this);

            // List navigation takes the title's place, which is why title and home display are
            // turned off above. setTabSelected undoes this when the tab is left.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(spinner.getAdapter(), callback);
            // Restores the last chosen entry each time the menu is rebuilt.
            actionBar.setSelectedNavigationItem(selectedNavIndex);
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item)
        {
            int id = item.getItemId();
            if (R.id.contacts_search == id)
            {
                showSearchBox();
            }
            else
            {
                // Home and id 0 return false so something else may handle them. Every other item,
                // known or not, is reported as handled.
                if (android.R.id.home == id || id == 0)
                {
                    return false;
                }
                else if (R.id.add_contact == id)
                {
                    // Opens the system contacts editor to insert a new contact.
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    startActivity(intent);
                }
            }
            return true;
        }

        /**
         * Launch the details activity when an item is clicked
         **/
        @Override
        public void onListItemClick(final ListView l, final View view, final int position, final long id)
        {
            // The header view makes the list wrap the adapter in a HeaderViewListAdapter, so the
            // cursor adapter is unwrapped first.
            Adapter adapter = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
            ContactCursor convertedCursor = (ContactCursor) ((CursorAdapter) adapter).getCursor();
            // The cursor sits on whichever row was bound last: move it to the tapped row.
            convertedCursor.moveToPosition(position - l.getHeaderViewsCount());
            
            int androidId = convertedCursor.getAndroidId();
            int cmGroup = convertedCursor.getCmGroup();
            boolean isUser = convertedCursor.isNotGroupType();

            // Closing the search also clears the query and reloads, so the list is unfiltered on
            // return.
            hideSearchBox();
            // Contacts open ContactDetailsActivity with their Android id and common group. Groups
            // open GroupMessagingDetailsActivity with their group id or number.
            if (isUser)
            {
                Intent intent = new Intent(getActivity(), ContactDetailsActivity.class);
                intent.putExtra("AndroidId", androidId);
                intent.putExtra("CommonGroup", cmGroup);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(getActivity(), GroupMessagingDetailsActivity.class);
                intent.putExtra("GroupId", convertedCursor.getGroupIdOrNumber());
                startActivity(intent);
            }
            // The default of -1 covers intents without the extra, and those keep the activity
            // open.
            if (getActivity().getIntent().getIntExtra("ContactActivitySelectUserAction", -1) == 0)
            {
                getActivity().finish(); // Close when started with the select-user action.
            }
        }

        private void registerUpdateReceiver()
        {
            // Both dataset update actions are delivered to one receiver built around this
            // fragment.
            updateReceiver = new ContactsDatasetUpdateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
            filter.addAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
        }

        /**
         * Switch between the loading status and the contacts list.
         **/
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        private void updateViewState(final boolean isLoadingContacts, final boolean hasContacts)
        {
            // From Honeycomb on, both views stay visible and cross-fade. While loading, the status
            // fades to 1 and the form to 0, and once loaded the reverse. Both animator listeners
            // receive the loading flag.
            if (DeviceInfo.isHoneycombOrLater())
            {
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                contactsStatus.setVisibility(View.VISIBLE);
                contactsStatus.animate().setDuration(shortAnimTime).alpha(isLoadingContacts ? 1 : 0)
                        .setListener(new ContactsHeaderAnimatorListener(this, isLoadingContacts));
                contactsForm.setVisibility(View.VISIBLE);
                contactsForm.animate().setDuration(shortAnimTime).alpha(isLoadingContacts ? 0 : 1)
                        .setListener(new ContactsFooterAnimatorListener(this, isLoadingContacts));
                // The no-data text shows only when loading is over and the cursor held no rows.
                noDataView.setVisibility(isLoadingContacts ? View.GONE : (hasContacts ? View.GONE : View.VISIBLE));
            }
            else
            {
                // Before Honeycomb the views switch instantly, using visibility alone.
                contactsStatus.setVisibility(isLoadingContacts ? View.VISIBLE : View.GONE);
                contactsForm.setVisibility(isLoadingContacts ? View.GONE : View.VISIBLE);
                noDataView.setVisibility(isLoadingContacts ? View.GONE : (hasContacts ? View.GONE : View.VISIBLE));
            }
        }

        @Override
        public void onPause()
        {
            super.onPause();
            contactsAdapter.setSelectable(false);
            contactsAdapter.getAvatarCache().setPaused(false);
        }

        @Override
        public void setTabSelected(final SherlockFragmentActivity activity, final boolean isSelected)
        {
            // Nothing changes when the callback arrives without an activity.
            if (activity == null)
            {
                return;
            }

            ActionBar actionBar = activity.getSupportActionBar();
            if (isSelected)
            {
                // While the tab is selected, the spinner built in onCreateOptionsMenu takes the
                // title's place.
                actionBar.setDisplayShowTitleEnabled(false);
            }
            else
            {
                // Leaving the tab closes any open search and reloads without a query.
                hideSearchBox();
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                // Standard navigation with null callbacks removes the contacts spinner, so other
                // tabs get a plain action bar.
                actionBar.setListNavigationCallbacks(null, null);
            }
        }
    }
}
