/*
 * Lets the user pick contacts to add to a group. The activity only hosts ContactSelectionFragment
 * in android.R.id.content. The fragment loads contacts through ContactsCursorLoader using the
 * search text and the "GroupId" extra, keeps picked contacts in selectedItems shown as labels in a
 * grid, and on the done item sends the adapter's selected ids and numbers through
 * AccountManager.sendRecords. The search field, label grid, done item and last clicked view are
 * static fields, shared by every instance rather than held per fragment.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.ui.adapters.ContactArrayAdapter;
import com.belrorix.voxox.ui.adapters.ContactListAdapter;
import com.belrorix.voxox.ui.adapters.ListItem;
import com.belrorix.voxox.ui.adapters.SelectedContact;
import com.belrorix.voxox.utils.AsyncCursorLoader;
import com.voicepass.R;

import java.util.ArrayList;

public class MembersToGroupMessagingActivity extends SherlockFragmentActivity {

	/**
	 * Package-visible and static: set on each list click and on options-menu creation
	 * respectively.
	 */
	static View lastClickedView;
	static MenuItem doneMenuItem;
	private static EditText searchInput = null;
	private static GridView selectedLabelsGrid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		FragmentManager fm = getSupportFragmentManager();
		android.support.v4.app.Fragment fragment = fm.findFragmentById(android.R.id.content);

		// Adds the fragment only on first creation; after recreation the fragment manager has
		// already restored it into the same container.
		if (fragment == null) {
			fragment = new ContactSelectionFragment();
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Puts a fixed entry into the bundle before the superclass saves, so the saved state
	    // always holds at least this one key.
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}

	/**
	 * Static nested class, so the framework can re-create the fragment without an outer activity
	 * instance. It serves as loader callbacks and as the GroupMessagingListener given to the
	 * contact adapter.
	 */
	public static  class ContactSelectionFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks, GroupMessagingListener {
		ContactListAdapter contactAdapter;
		String groupId;
		/**
		 * Built at construction with a reference to this fragment; it is attached to the search
		 * field in onActivityCreated.
		 */
		TextWatcher searchWatcher = new MembersSearchWatcher(this);
		/**
		 * Starts null and is read by onCreateLoader each time the loader is created or restarted.
		 */
		String filterText;
		/**
		 * Ordered list of the labels shown in the grid; positions in it are the indices used by
		 * removeSelectedItem.
		 */
		ArrayList<SelectedContact> selectedItems = new ArrayList<SelectedContact>();
		ContactArrayAdapter labelAdapter;
		AdapterView.OnItemClickListener itemClickListener = new MembersItemClickListener(this);
		private BroadcastReceiver contactsReceiver;


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflated without a parent, so the root's layout parameters are not resolved against
			// the container.
			return inflater.inflate(R.layout.activity_contact_selection_for_group,null);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
			setHasOptionsMenu(true);

			searchInput =  (EditText) getView().findViewById(R.id.edittext_contacts_search_group_selection);
			searchInput.addTextChangedListener(searchWatcher);
			selectedLabelsGrid = (GridView) getView().findViewById(R.id.contacts_selected_labels_layout);
			selectedLabelsGrid.setOnItemClickListener(itemClickListener);

			groupId = getActivity().getIntent().getStringExtra("GroupId");
			// No cursor is given here; onLoadFinished swaps one in. The two column names map in
			// order to the status-message view and the display-name view.
			contactAdapter = new ContactListAdapter(groupId,
                    getActivity(),
                    R.layout.contact_list_item,
                    null,
                    new String[]{"android_id", "name"},
                    new int[]{R.id.contactListContactStatusMessage, R.id.contactListContactDisplayName},
                    this);

			setListAdapter(contactAdapter);
			ActionBar actionBar = getSherlockActivity().getSupportActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(R.string.add_group_members);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));

			// Loader id 0 is the only loader used, and removeSelectedItem restarts that same id.
			getLoaderManager().initLoader(0, null, this);
			registerContactsReceiver();
			getListView().setOnScrollListener(new MembersScrollListener(this));
		}

		@Override
		public void onDestroyView() {
			// getActivity returns null once the fragment is detached; in that case the receiver is
			// not unregistered here.
			FragmentActivity activity = getActivity();
			if (activity != null) {
				LocalBroadcastManager.getInstance(activity).unregisterReceiver(contactsReceiver);
			}
            // The adapter is detached from the list before the base class destroys the view.
            setListAdapter(null);
			super.onDestroyView();
		}

		@Override
		public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
			inflater.inflate(R.menu.group_messaging_contacts_list_options_menu, menu);
			doneMenuItem=(MenuItem)menu.findItem(R.id.done_add_members);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int itemId = item.getItemId();
			if (android.R.id.home == itemId || 0 == itemId) {
				getActivity().finish();
			} else if (R.id.done_add_members ==itemId) {
				// The checkmark is hidden and the spinner shown before the request. The ids and
				// numbers sent come from the adapter's selection, not from selectedItems.
				doneMenuItem.setVisible(false);
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
				ArrayList<Integer> selectedIds = contactAdapter.getSelectedContactIds();
				ArrayList<String> selectedNumbers = contactAdapter.getSelectedNumbers();
				AccountManager.INSTANCE.sendRecords(groupId, selectedIds,selectedNumbers, new MembersToUniversalMessagingCallback(this));
			}

			return true;
		}

		@Override
		public void onListItemClick(ListView listView, View view, int position, long id) {
            ContactCursor cursor = (ContactCursor) ((android.support.v4.widget.CursorAdapter) listView
                    .getAdapter()).getCursor();

			// Remembers the clicked row in the static field before checking the cursor's group
			// type.
			lastClickedView = view;
			validateGroup(cursor.isNotGroupType());
		}

		private void validateGroup(boolean notGroup) {
			if (notGroup && groupId == null) {
			}

		}


		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The loader captures filterText and groupId when created, so later changes apply only
			// after restartLoader.
			return new ContactsCursorLoader(getActivity(), filterText, groupId);
		}

        public void swapContactsCursor(Loader<Cursor> loader, Cursor cursor) {
            if (contactAdapter != null) {
                contactAdapter.swapCursor(cursor);
            }
        }
		@Override
        public void onLoaderReset(Loader arg0) {
            if (contactAdapter != null) {
                contactAdapter.swapCursor(null);
            }
        }

		@Override
		public void onLoadFinished(Loader arg0, Object arg1) {
			 swapContactsCursor(arg0, (Cursor)arg1);
		}

		private void registerContactsReceiver() {
			contactsReceiver = new ContactsDatasetReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactsReceiver, filter);
		}



		@Override
		public void onPause() {
			super.onPause();
			// Pausing turns off async avatars and deactivates the avatar loader; onResume
			// reactivates only the loader.
			contactAdapter.setUseAsyncAvatars(false);
			contactAdapter.getAvatarLoader().setActive(false);
		}

		@Override
		public void onResume() {
			super.onResume();
			contactAdapter.getAvatarLoader().setActive(true);
		}

		/**
		 * Undoes the selection at this index in selectedItems: it clears the adapter's mark for
		 * that contact, restarts loader 0, removes the entry and rebuilds the label grid. The
		 * index must be in range, and later entries shift down by one.
		 */
		void removeSelectedItem(int youtMenuItemsPosition) {
			SelectedContact selectedItem = selectedItems.get(youtMenuItemsPosition);
        contactAdapter.removeSelection(selectedItem.greenDotPosition, selectedItem.androidContactId, selectedItem.notGroup);
        getLoaderManager().restartLoader(0, null, this);
        selectedItems.remove(youtMenuItemsPosition);
		    refreshSelectedLabels();
		}

		private void refreshSelectedLabels() {
			// Builds a new adapter over a copy of selectedItems on every change instead of
			// updating the existing one.
			labelAdapter = new ContactArrayAdapter(getActivity(), R.layout.row_contact_selected_label_group, new ArrayList<ListItem>(selectedItems));
			selectedLabelsGrid.setAdapter(labelAdapter);
		}

		@Override
		public void onMemberSelected(String displayName, int selectedGreenDotPosition) {
			// Every entry whose green-dot position matches the given one is passed to
			// removeSelectedItem.
			for (int i = 0; i < selectedItems.size(); i++) {
				if (selectedItems.get(i).greenDotPosition == selectedGreenDotPosition) {
					removeSelectedItem(i);
				}
			}
		}

		@Override
		public void onMemberSelectionChanged(String displayName, int selectedGreenDotPosition, int androidContactId, boolean notGroup) {
			// Appends a new entry on every call, even if that contact is already listed, then
			// rebuilds the labels.
			selectedItems.add(new SelectedContact(null, displayName, selectedGreenDotPosition, androidContactId, notGroup));
		    refreshSelectedLabels();
		}

		/**
		 * Loader that runs ContactManager.queryContactsByNumber with the filter text and group id
		 * fixed at construction.
		 */
		public static final class ContactsCursorLoader extends AsyncCursorLoader {

					private final String filterText;

					private final String groupId;

					@Override
					public Cursor loadCursor() {

						return ContactManager.INSTANCE.queryContactsByNumber(filterText, groupId);
					}

					public ContactsCursorLoader(Context context, String filterText, String groupId) {
						super(context);
						this.filterText = filterText;
						this.groupId = groupId;
					}
				}
	}
	

}
