package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.ui.adapters.ContactListAdapter2;
import com.belrorix.voxox.ui.contacts.ContactsActivity;
import com.belrorix.voxox.utils.AsyncCursorLoader;
import com.voicepass.R;

public class SearchContactsActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuse a fragment already in android.R.id.content; after recreation the fragment manager
		// restores it, and adding another would stack a second copy.
		FragmentManager fm = getSupportFragmentManager();
		Fragment contacts = fm.findFragmentById(android.R.id.content);
		if (contacts == null) {
			contacts = new ContactSearchFragment();
			fm.beginTransaction().add(android.R.id.content, contacts).commit();
		}

	}

	/**
	 * Lists contacts matching the query and returns the chosen number to the caller as the
	 * activity result.
	 */
	public static class ContactSearchFragment extends SherlockListFragment
			implements LoaderManager.LoaderCallbacks {

		private ContactsActivity.ContactsListFragment.ContactsFilter filter = ContactsActivity.ContactsListFragment.ContactsFilter.EXEMPTGROUPS;
		private SimpleCursorAdapter adapter;
		private EditText searchBox;
		private TextWatcher textWatcher = new ContactSearchTextWatcher(this);

		String query;

		/**
		 * The filter argument is not kept; only the query shapes the result.
		 */
		public static final class ContactSearchLoader extends AsyncCursorLoader {

			private final String query;
			public ContactSearchLoader(Context context, String query, ContactsActivity.ContactsListFragment.ContactsFilter filter) {
				super(context);

				this.query = query;
			}

			@Override
			public Cursor loadInBackground() {
				return loadCursor();
			}

			@Override
			public Cursor loadCursor() {
				// Query the contacts and returns the data as a cursor
				return ContactManager.INSTANCE.queryContactsByName(query,
						false);
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			// The query is read only when the loader is created. initLoader with an existing id 0
			// reuses that loader, so a changed query needs a restart to take effect.
			return new ContactSearchLoader(getActivity(), query, this.filter);
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			setCursor(loader, (Cursor)data);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case android.R.id.home:
					getActivity().finish();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// Inflated with no parent, so the root's XML layout params are not applied.
			return inflater.inflate(R.layout.activity_search_contacts, null);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			this.setHasOptionsMenu(true);

			// Looked up through the activity. This works because by onActivityCreated the
			// fragment's view sits in android.R.id.content.
			searchBox = (EditText) getActivity().findViewById(
					R.id.SearchContacts_new_message_contacts_search);
			searchBox.addTextChangedListener(textWatcher);
			searchBox.setOnKeyListener(new ContactSearchKeyListener(this));
			// The adapter starts with a null cursor; rows appear once the loader delivers one
			// through setCursor.
			adapter = new ContactListAdapter2(true, getActivity(),
					R.layout.contact_list_item, null, new String[] {
							"android_id",
							"display_number" },
					new int[] { R.id.contactListContactStatusMessage,
							R.id.contactListContactDisplayName });

			setListAdapter(adapter);
			setupActionBar();
			// Registered on the activity's LoaderManager with id 0, so any other id 0 loader in
			// this activity is the same one.
			getActivity().getSupportLoaderManager().initLoader(0, null, this);


		}

		private void setupActionBar() {
			ActionBar actionBar = getSherlockActivity().getSupportActionBar();

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);

			actionBar.setDisplayHomeAsUpEnabled(true);

			actionBar.setDisplayShowHomeEnabled(false);
			String pos = getString(R.string.keypad_in_call);
			actionBar.setTitle(pos);
			actionBar.setBackgroundDrawable(new ColorDrawable(
					Color.parseColor(getString(R.color.colorActionBarDetail))));
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		@Override
		public void onDestroyView() {
			// The watcher lives on the fragment and is added again in onActivityCreated, so it
			// must come off here or a recreated view gets it twice.
			super.onDestroyView();
			searchBox.removeTextChangedListener(textWatcher);
			searchBox.setOnFocusChangeListener(null);
		}

		@Override
		public void onListItemClick(ListView listView, View view, int position,
				long id) {
			// Assumes the adapter's cursor is a ContactCursor. The clicked position is the cursor
			// row.
			ContactCursor cursor = (ContactCursor) ((SimpleCursorAdapter) listView
					.getAdapter()).getCursor();
			cursor.moveToPosition(position);

			String phoneNumber = cursor.getDisplayNumber();
			boolean isVoxoxNumber = cursor.hasVoxoxCount();
			// Finish the activity if a number is selected
			Intent intent = new Intent();
			// The caller reads "phoneNumber" and "isVoxoxNumber" from the result intent.
			intent.putExtra("phoneNumber", phoneNumber);
			intent.putExtra("isVoxoxNumber", isVoxoxNumber);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}

		@Override
		public void onLoaderReset(Loader objectLoader) {
			// swapCursor hands back the old cursor without closing it; the loader owns it and
			// closes it.
			if (adapter != null)
				adapter.swapCursor(null);
		}

		public void setCursor(Loader<Cursor> objectLoader, Cursor cursor) {
			// Requires adapter to be set. The loader is only started after onActivityCreated
			// assigns it.
			adapter.swapCursor(cursor);
		}
	}

}
