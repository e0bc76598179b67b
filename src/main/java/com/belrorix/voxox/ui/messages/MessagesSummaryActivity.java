package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.ChatCursor;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.flavor.BuildCheck;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.adapters.ListItemHolder;
import com.belrorix.voxox.utils.AsyncCursorLoader;
import com.belrorix.voxox.utils.BitmapLoader;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

/**
 * The Class MessagesSummaryActivity.
 * 
 * This activity shows a summary of the user's message threads. Selecting a thread will bring up the messaging window for it.
 */
public class MessagesSummaryActivity extends SherlockFragmentActivity {
  /**
   * Passed to the loader, but the ContactsCursorLoader constructor does not keep it, so it does
   * not change the query.
   */
  private static String messageFilter = null;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final FragmentManager fm = getSupportFragmentManager();

    // After recreation the fragment manager restores the fragment itself. Adding a new one only
    // when none exists avoids stacking two lists.
    if (fm.findFragmentById(android.R.id.content) == null) {
      MessagesFragment list = new MessagesFragment();

      fm.beginTransaction().add(android.R.id.content, list).commit();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Puts a fixed entry in the bundle so the saved state is never empty. It is added before the
    // super call.
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }

  private static void loadContactPhotoAsync(Context context, MessagesCursorAdapter.ViewHolder viewHolder, int contactId, String xmppJid,
      String name, String number) {
    // Runs per bound row, so contact photos load off the UI thread while the list scrolls.
    new ContactAvatarTask(context, contactId, xmppJid, name, number, viewHolder).execute();
  }

  /**
   * Cursor adapter for the message summary list.
   */
  public static class MessagesCursorAdapter extends SimpleCursorAdapter {

    private final LayoutInflater inflater; 
    private final BitmapLoader contactHelper;

    public BitmapLoader getContactHelper() {
      return contactHelper;
    }

    public MessagesCursorAdapter(FragmentActivity context, int layout, Cursor cursor, String[] from, int[] to) {
      super(context, layout, cursor, from, to, 0);
      this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.contactHelper = new ContactBitmapLoader(this, context, context);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
      return super.swapCursor(cursor);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
      ViewHolder viewHolder = new ViewHolder();
      final View view = inflater.inflate(R.layout.contact_list_message_item, null);

      viewHolder.nameView = (TextView) view.findViewById(R.id.contactListMessageContactDisplayName);
      viewHolder.messageView = (TextView) view.findViewById(R.id.contactListMessageContactMessage);
      viewHolder.arrivalTimeView = (TextView) view.findViewById(R.id.contactListMessageArrivalTime);
      viewHolder.icon = (ImageView) view.findViewById(R.id.contactListMessageContactPhoto);
      viewHolder.newMessageDot = (TextView) view.findViewById(R.id.contactListMessage_new_message_red_dot);
      viewHolder.label = (TextView) view.findViewById(R.id.contactListMessageContactPhotoText);      
      view.setTag(viewHolder);
      

      return view;
    }

    @Override
    /* Process the "list item" after it has been fetched */
    public void bindView(View view, final Context context, Cursor cursor) {
      // The adapter only works with a ChatCursor. Any cursor given to swapCursor must be one, or
      // this cast fails.
      ChatCursor chatCursor = (ChatCursor) cursor;
      ViewHolder viewHolder = (ViewHolder) view.getTag();
      
      final int contactId = chatCursor.getAndroidId();
      final String xmppJid = chatCursor.getXmppJid();

      // Use the chat title for display, formatted if it is a number.
      //   Fall back to the formatted number if there is no title.
      String displayName; 
      // Worked example: "+15551234" or "5551234" starts with a character in '+'..'9' and is
      // formatted as a phone number. "Anna" is shown unchanged. The range also covers ',', '-',
      // '.' and '/'.
      if (chatCursor.getChatTitle(context) != null) {
    	  displayName = chatCursor.getChatTitle(context);
          if(!TextUtils.isEmpty(displayName) && displayName.charAt(0) >= '+' && displayName.charAt(0) <= '9'){
        	  displayName = PhoneNumbers.formatPhone(displayName);
          }
      } else {
          displayName = PhoneNumbers.formatPhone(chatCursor.getNumber()); 
      }
      final String message = chatCursor.getTitle(context);
      // A value of 0 from getContactId hides the new-message dot, and any other value shows it.
      final int minimumTimestamp = chatCursor.getContactId();

      // Update the contact message based on contact name and subject
      viewHolder.nameView.setText(displayName);
      viewHolder.messageView.setText(message);
      if (chatCursor.getChatType() == Message2.MessageType.VOICEMAIL) {
    	  viewHolder.messageView.setTextColor(context.getResources().getColor(R.color.seaPink));
      } else {
    	  viewHolder.messageView.setTextColor(context.getResources().getColor(R.color.duskyGray));
      }
      if(minimumTimestamp == 0) {
    	  viewHolder.newMessageDot.setVisibility(View.GONE);
      } else {
    	  viewHolder.newMessageDot.setVisibility(View.VISIBLE);
      }
      
      // Update the contact time based on the last time they sent a message
      final String arrivalTime = chatCursor.getFormattedNumber();
      viewHolder.arrivalTimeView.setText(arrivalTime);

      // If we're in a group chat we might have a group icon for this entry as well
      if (!chatCursor.hasToGroupId() ) {
          // This code is executed while we scroll, so load the thumbnail asynchronously
          loadContactPhotoAsync(mContext, viewHolder, contactId, xmppJid, displayName, chatCursor.getNumber());
    	  
      } else {
    	viewHolder.label.setVisibility(View.GONE);
    	viewHolder.icon.setVisibility(View.VISIBLE);
    	viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.avatar_gm));
      }
    }

    /**
     * View holder for a message summary row.
     */
    static class ViewHolder extends ListItemHolder {
      public TextView nameView;
      public TextView messageView;
      public TextView arrivalTimeView;
      public TextView newMessageDot;
    }
  }

  /**
   * Fragment showing the list of message threads.
   */
  public static class MessagesFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /** The update receiver. */
    private BroadcastReceiver updateReceiver;
    
    // The adapter backing the list
    MessagesCursorAdapter adapter;
    
    /** The messages form, status and empty views. */
    View messagesForm;
    View statusLayout;
    LinearLayout noMessagesLayout;
    private boolean mProgressShown;
    private boolean mEmptyShown;

    /** The add group click listener. */
    private View.OnClickListener addGroupClickListener = new GroupNameClickListener(this);

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      updateCursor(loader, cursor);
    }

    /**
     * Registered in onAttach and unregistered in onDetach, so the receiver lives exactly as long
     * as the attachment to the activity.
     */
    @Override
    public void onAttach(Activity activity) {
      super.onAttach(activity);

      // Register the message update receiver
      registerUpdateReceiver();
    }

    @Override
    public void onDetach() {
      super.onDetach();

      // Disable the message receiver
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      final FragmentActivity activity = this.getActivity();

      this.messagesForm = activity.findViewById(R.id.MessagesSummary_messages_form);
      this.statusLayout = activity.findViewById(R.id.MessagesSummary_messages_status_layout);
      this.noMessagesLayout = (LinearLayout) activity.findViewById(R.id.MessagesSummary_no_messages_layout);
      // Both logos are shown only when matchesHp is true.
      if (!BuildCheck.INSTANCE.matchesHp()){
        activity.findViewById(R.id.MessagesSummary_progress_bar_layout_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.MessagesSummary_messages_form_no_messages_layout_logo).setVisibility(View.GONE);
      }

      // Set the menubar also for the fragment container view
      this.setHasOptionsMenu(true);

      // Create an empty adapter we will use to display the loaded data.
      // We pass null for the cursor, then update it in onLoadFinished()
      adapter = new MessagesCursorAdapter(activity, R.layout.contact_list_message_item, null, new String[] { BaseColumns._ID, "name" }, new int[] {
          R.id.contactListMessageContactDisplayName, R.id.contactListMessageContactMessage });

      // Add the header
      View header = activity.getLayoutInflater().inflate(R.layout.contact_add_group_messaging_header, null);

      // The add group button and the header share the same click listener
      header.findViewById(R.id.add_group).setOnClickListener(addGroupClickListener);

      header.setOnClickListener(addGroupClickListener);

      // The header is added before setListAdapter. Older ListView versions reject addHeaderView
      // once an adapter is set, and the adapter then arrives wrapped in a HeaderViewListAdapter.
      getListView().addHeaderView(header);

      // Set the list adapter
      this.setListAdapter(adapter);

      // Listen to scroll state changes
      getListView().setOnScrollListener(new ScrollStateListener(this));

      // After adding the header view, add the long click listener
      getListView().setOnItemLongClickListener(new ThreadLongClickListener(this, activity));

      // Prepare to enter loading state
      mProgressShown = false;
      // Both flags start false and the next call asks for (true, false), so the change check in
      // setProgressVisible passes and the loading state is really shown.
      mEmptyShown = false;
      this.setProgressVisible(true, false);

      // Start loading the message threads
      activity.getSupportLoaderManager().initLoader(1, null, this);
      
      this.updateUnreadBadge();
    }

    @Override
    public void onDestroyView() {
      // Clears the adapter before the list view is torn down.
      setListAdapter(null);
      super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.activity_contacts_list_messages, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.contacts_list_messages_actionbar, menu);

      ActionBar actionBar = getSherlockActivity().getSupportActionBar();

      actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
      actionBar.setIcon(android.R.color.transparent);
      actionBar.setTitle(getString(R.string.screenname_messages));
    }

    @Override
    public void onResume() {
      super.onResume();
      
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
      boolean result;

      // Handle item selection
      switch (item.getItemId()) {

      case android.R.id.home:
      // Returning false for home/up and id 0 leaves them to the activity. The default case returns
      // true and consumes any other item.
      case 0:
        result = false;
        break;

      case R.id.addMessage:
        // Add a new message
        this.startActivity(new Intent(this.getActivity(), NewConversationActivity.class));
        result = true;
        break;

      default:
        result = true;
        break;
      }

      return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
      // Get the chat cursor from the adapter wrapped by the header adapter
      ChatCursor cursor = (ChatCursor)((SimpleCursorAdapter)(((HeaderViewListAdapter)l.getAdapter()).getWrappedAdapter())).getCursor();

      // When the item in the list is clicked, switch to the new activity. We're passing who we're talking with
      //    to the new activity.
      Intent messagingSwitcher = new Intent(getActivity(), UniversalMessagingActivity.class);

       String contactedNumber = cursor.getNumberOrDefault();
      // Number and group extras are sent only when a number exists. The group id is always sent.
      if (contactedNumber != null) {
        messagingSwitcher.putExtra("ContactPhoneNumber", contactedNumber);
        messagingSwitcher.putExtra("ContactCMGroup", cursor.getCmGroupId());
      }

      // Now add the group id
      messagingSwitcher.putExtra("MessageGroupId", cursor.getToGroupId());
  	  
      startActivity(messagingSwitcher);
      
    }

    final void reloadContacts() {
      final FragmentActivity activity = this.getActivity();
      // getActivity is null while the fragment is detached, and then no reload is done.
      if (activity != null) {
        activity.getSupportLoaderManager().restartLoader(1, null, this);
      }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      return new ContactsCursorLoader(this.getActivity(), messageFilter);
    }

    public static final class ContactsCursorLoader extends AsyncCursorLoader {

      // Background loading delegates to loadCursor()
      @Override
      public Cursor loadInBackground() {
        return loadCursor();
      }

      public ContactsCursorLoader(Context context, String messageFilter) {
        super(context);
      }

      @Override
      public Cursor loadCursor() {
    	// Build a cursor using the contact manager class
    	return ContactManager.INSTANCE.queryAllContacts(VoxoxApp.getInstance().getApplicationContext());
      }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
      if (adapter != null) {
        adapter.swapCursor(null);
      }
    }
    
    /**
     * An empty cursor gives (false, false), while a non-empty or null cursor gives (false, true).
     * On API below 13 only (false, false) shows the no-messages layout.
     */
    public void updateCursor(final Loader<Cursor> cursorLoader, final Cursor cursor) {
      if (adapter != null) {
        adapter.swapCursor(cursor);
      }

      // There is no cursor data. We probably will not wind up show any data either
      // The number of messages will be updated to zero based on updates
      if (cursor != null && cursor.getCount() == 0) {
        this.setProgressVisible(false, false);
      } else {
        this.setProgressVisible(false, true);
      }
    }

    private void registerUpdateReceiver() {
      updateReceiver = new MessagesSummaryReceiver(this);

      IntentFilter filter = new IntentFilter();
      filter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
      filter.addAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
      filter.addAction("com.belrorix.voxox.internal.SessionManager.MESSAGE_TYPE_FILTERS_UPDATED");

      LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(updateReceiver, filter);
    }
    
    @Override
    public void onPause() {
      super.onPause();
      this.adapter.getContactHelper().setPaused(false);
    }

    @TargetApi(13)
    private void setProgressVisible(boolean showProgress, boolean showEmpty) {
      // Acts only when the requested state differs from the current one, so repeated calls with
      // the same values do nothing.
      if (mProgressShown != showProgress || mEmptyShown != showEmpty) {
        mProgressShown = showProgress;
        mEmptyShown = showEmpty;

        // These views may be null here; make sure they are set before changing the visibility and log otherwise
        if (this.statusLayout == null || this.messagesForm == null || this.noMessagesLayout == null) {
          Log.e("MessagesSummaryActivity", "showProgress(): Can not show progress; mContactsMessagesStatusView is null");
        } else {
          // View.animate() exists only from API 12. Older versions switch visibility directly with
          // no animation.
          if (Build.VERSION.SDK_INT >= 13) {
            // The number of milliseconds it
            // takes for the animation to
            // complete
            final int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The status layout is hidden outright when showEmpty is true. The alpha animation
            // then fades it in or out for the progress state.
            statusLayout.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
            statusLayout.animate().setDuration(animationDuration).alpha(showProgress ? 1 : 0).setListener(new SummaryAnimatorListener(this, showProgress, showEmpty));
            messagesForm.setVisibility(View.VISIBLE);
            messagesForm.animate().setDuration(animationDuration).alpha(showProgress ? 0 : 1).setListener(new SummaryHideAnimatorListener(this, showProgress));
          } else {
            statusLayout.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            messagesForm.setVisibility(showProgress ? View.GONE : View.VISIBLE);
            noMessagesLayout.setVisibility(showProgress || showEmpty ? View.GONE : View.VISIBLE);
          }
        }
      }
    }

    /**
     * Requires the host activity to be a VoxoxTabsActivity. Tab index 0 receives the count of new
     * inbound messages.
     */
    final void updateUnreadBadge() {
        
      int newMessages = DatabaseManager.INSTANCE.countNewInboundMessages();
      ((VoxoxTabsActivity) this.getActivity()).setTabBadge(0, 
              newMessages);
    }
  }
}
