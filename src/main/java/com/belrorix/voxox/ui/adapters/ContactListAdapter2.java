/*
 * Binds rows of a ContactCursor to contact or group list items, with alphabetic fast-scroll
 * sections, photos, a status or phone-number line, and checkbox selection while a group id is set.
 * newView inflates each row once and caches its views in a ContactViewHolder; bindView fills them
 * for each row and looks at the previous cursor row to decide on a letter separator. Cursors must
 * be installed through swapCursor, since it rebuilds the AlphabetIndexer that the SectionIndexer
 * methods read. Selections live in two parallel lists, changed by removeSelection, addSelection
 * and toggleSelection, which ContactClickListener and NumberSelectListener call.
 */
package com.belrorix.voxox.ui.adapters;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.voicepass.R;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.utils.BitmapLoader;
import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.query.StatusTexts;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter2 extends SimpleCursorAdapter implements SectionIndexer
{
    private final LayoutInflater inflater;
    final Context context;
    private final BitmapLoader avatarCache;
    private AlphabetIndexer alphabetIndexer;
    private final String          defaultPhoneType;
    private boolean               showStatusMessage;
    private boolean               selectable;
    /**
     * Kept index-aligned with selectedNumbers: entry i of each list belongs to the same selection,
     * so every add and remove must change both lists.
     */
    private final ArrayList<Integer> selectedContactIds = new ArrayList<Integer>();
    private final ArrayList<String> selectedNumbers = new ArrayList<String>();
    private boolean highlightSelection;
    /**
     * When this is null or empty, newView attaches no checkbox click listener; when it is null,
     * bindView hides both checkbox icons.
     */
    private String groupId;

    /**
     * Caches a row's child views plus the ids of the row last bound, which ContactClickListener
     * reads when the checkbox is tapped.
     */
    static class ContactViewHolder extends ListItemHolder
    {
        public View contactInfo;
        public TextView displayName;
        public TextView statusMessage;
        public TextView statusLabel;
        public ImageView inNetworkIcon;
        public LinearLayout statusLayout;
        public int groupId;
        protected boolean isGroup;
        public TextView groupName;
        public View groupInfo;
        public ImageView checkedIcon;
        public ImageView uncheckedIcon;
        public View separator;
        public View checkboxContainer;
        public TextView separatorText;
        public View topDivider;
        int contactUserId;

        private ContactViewHolder() {}
    }

    public ContactListAdapter2(FragmentActivity activity, int contactListItem, Cursor contactCursor, String[] strings, int[] ints)
    {
        super(activity, contactListItem, contactCursor, strings, ints, 0);
        // Keeps the application context for later binding, while the inflater comes from the
        // activity so that rows are inflated with its theme.
        this.context = activity.getApplicationContext();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alphabetIndexer = null;
        // The format string takes the application name as its argument. The result is upper-cased
        // once here and reused as the label for in-network numbers.
        final String phoneType = activity.getString(R.string.default_contact_phone_number_type, activity.getString(R.string.application_name));
        defaultPhoneType = phoneType.toUpperCase();
        avatarCache = new ContactAvatarLoader2(this, activity);
    }

    public ContactListAdapter2(boolean showStatus, FragmentActivity activity, int contactListItem, Cursor contactCursor, String[] strings, int[] ints)
    {
        this(activity, contactListItem, contactCursor, strings, ints);
        showStatusMessage = showStatus;
    }
    
    /**
     * doHiglight gives every row created afterwards the contact_selection_dark background.
     */
    public ContactListAdapter2(boolean showStatus, FragmentActivity activity, int contactListItem, Cursor contactCursor, String[] strings, int[] ints, boolean doHiglight)
    {
        this(activity, contactListItem, contactCursor, strings, ints);
    	highlightSelection = doHiglight;
        showStatusMessage = showStatus;
    }


    @Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Inflated with a null parent, so the layout parameters on the root element of the XML are
        // not applied.
        View view = inflater.inflate(R.layout.contact_list_item, null);
        
        if (highlightSelection) {
        	if (DeviceInfo.supportsSetBackground()) {
        		// Load selection background
                view.setBackground(context.getResources().getDrawable(R.drawable.contact_selection_dark));
        	} else {
        		// Load selection background
                view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_selection_dark));
        	}
        }

        ContactViewHolder holder = new ContactViewHolder();
        
        holder.contactInfo = view.findViewById(R.id.contactListContactInfo);
        holder.groupInfo = view.findViewById(R.id.contactListGroupInfo);
        
        holder.groupName = (TextView) view.findViewById(R.id.contactListGroupName);
        holder.displayName = (TextView) view.findViewById(R.id.contactListContactDisplayName);
        holder.statusMessage = (TextView) view.findViewById(R.id.contactListContactStatusMessage);
        holder.statusLabel = (TextView) view.findViewById(R.id.contactListContactStatusLabel);
        holder.icon = (ImageView) view.findViewById(R.id.contactListContactPhoto);
        holder.label = (TextView) view.findViewById(R.id.contactListContactPhoto_text);
        holder.inNetworkIcon = (ImageView) view.findViewById(R.id.contactIsVoxoxUser);
        
        holder.separator = view.findViewById(R.id.separator);
        holder.separatorText = (TextView) view.findViewById(R.id.separatorText);
        holder.topDivider = view.findViewById(R.id.topDivider);
        
        holder.checkboxContainer = view.findViewById(R.id.groupAdditionCheckboxContainer);
        holder.checkedIcon = (ImageView) view.findViewById(R.id.groupAdditionCheckboxChecked);
        holder.uncheckedIcon = (ImageView) view.findViewById(R.id.groupAdditionCheckboxUnchecked);
        holder.statusLayout = (LinearLayout) view.findViewById(R.id.contactList_status_message);
        // The in-network tag image is set once for each inflated row; bindView only toggles its
        // visibility.
        holder.inNetworkIcon.setImageResource(R.drawable.ic_in_network_tag_contact_list);
        
        // Storing the holder in the tag lets bindView skip findViewById on recycled rows.
        view.setTag(holder);
        
        // The listener is attached only when a row is created, so rows inflated while groupId was
        // empty keep no listener even after groupId changes.
        if (!TextUtils.isEmpty(groupId)) {
        	holder.checkboxContainer.setOnClickListener(new ContactClickListener(ContactListAdapter2.this, holder, context));
        }
        
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The cast requires the adapter's cursor to be a ContactCursor; swapCursor makes the same
        // assumption.
        final ContactCursor contactCursor = (ContactCursor) cursor;
        boolean isContact = contactCursor.isNotGroupType();
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        
        
        
        final int cmGroup = contactCursor.getCmGroup();
        final int id = contactCursor.getAndroidId();
        final String jid = contactCursor.getXmppJid();
        
        // Stores this row's ids in the holder so that the click listener and the selection check
        // use this row's values.
        holder.contactUserId = contactCursor.getVoxoxUserId();
        holder.isGroup = contactCursor.hasCmGroupVoxoxCount();
        holder.groupId = cmGroup;
        
        holder.contactInfo.setVisibility(isContact ? View.VISIBLE : View.GONE);
        holder.groupInfo.setVisibility(!isContact ? View.VISIBLE : View.GONE);

        if (isContact) {
            PhoneNumber contact = ContactManager.INSTANCE.findContact(contactCursor.getNumber(), -1);
            // Contact rows load their photo asynchronously through ContactPhotoLoadTask and pass
            // the display name as the fallback text.
            loadPhoto(this.context, holder, contact, contactCursor.getDisplayName(this.context));
        }
        else {
        	BitmapUtils.loadAvatarOrDefault(context, id, jid);

        	// Group rows end up showing the bundled avatar_gm image. It is decoded unscaled, so
        	// the bitmap keeps the resource's pixel size before CircleDrawable wraps it.
        	BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.avatar_gm, options);

            CircleDrawable circleDrawable = new CircleDrawable(bitmap);
            holder.icon.setImageDrawable(circleDrawable);
		}
        

        //Then get status
        if (showStatusMessage)
        {
            // With status messages on, the second line shows the formatted number and a label. The
            // label is the upper-cased default type for in-network contacts and the cursor's own
            // label otherwise.
            holder.inNetworkIcon.setVisibility(contactCursor.isVoxox() ? View.VISIBLE : View.GONE);
            String number = contactCursor.getDisplayNumber();
            if (!TextUtils.isEmpty(number)) {
                String lbl = contactCursor.isVoxox() ? defaultPhoneType : contactCursor.getLabel();
                // With no label, the status line is hidden and the name moves to the bottom of its
                // view.
                if (lbl == null) {
                	holder.statusLayout.setVisibility(View.GONE);
                	holder.displayName.setGravity(Gravity.BOTTOM);
                } else {
                	holder.statusLayout.setVisibility(View.VISIBLE);
                	holder.statusLabel.setVisibility(View.VISIBLE);
                	holder.statusLabel.setText(lbl);
                	holder.statusLabel.setSelected(true);
                }
                holder.statusMessage.setText(PhoneNumbers.formatPhone(number));
            } else {
                // An empty number hides the whole status line and clears any text left over from a
                // recycled row.
                holder.statusLayout.setVisibility(View.GONE);
                holder.statusLabel.setVisibility(View.GONE);
                holder.statusMessage.setText("");
            }
        }
        else
        {
            // Otherwise the line shows presence text built from the XMPP status and presence, and
            // the in-network tag depends on hasVoxoxCount rather than isVoxox.
            holder.statusMessage.setText(StatusTexts.PresenceFormatter.getPresenceTextOrEmpty(
                    this.context, contactCursor.getXmppStatus(), contactCursor.getXmppPresence()));
            holder.statusLabel.setVisibility(View.GONE);
            holder.inNetworkIcon.setVisibility(contactCursor.hasVoxoxCount() ? View.VISIBLE : View.GONE);
        }

        //Set up the right name on the screen
        String displayName = contactCursor.getDisplayName(context);
        // An empty name falls back to the contact_unknown_name string, but groupName receives the
        // raw value whether or not it is empty.
        if (TextUtils.isEmpty(displayName))
            holder.displayName.setText(R.string.contact_unknown_name);
        else
            holder.displayName.setText(displayName);
        holder.groupName.setText(displayName);
        
      

        // Selection checkboxes are only shown for contacts while a group is set
        if (isContact && (groupId != null)) {

        	// The checked state is recomputed on every bind because a recycled row still carries
        	// the icons of its previous contact.
        	final boolean selected = isSelected(holder.contactUserId, holder.groupId, holder.isGroup);
        	holder.uncheckedIcon.setVisibility(selected ? View.GONE : View.VISIBLE);
            holder.checkedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        } else {
        	holder.checkedIcon.setVisibility(View.GONE);
        	holder.uncheckedIcon.setVisibility(View.GONE);
        }
        
        // Rows with an empty name skip the separator and divider update and keep whatever the
        // recycled row last showed.
        if(!TextUtils.isEmpty(displayName)) {
            String firstLetter = displayName.substring(0, 1).toUpperCase();
            char currentChar = firstLetter.charAt(0);
            
            holder.separatorText.setText(firstLetter);
            
            // By default there is no separator and a divider sits above the row; a change of first
            // letter from the previous row swaps the two.
            holder.separator.setVisibility(View.GONE);
            holder.topDivider.setVisibility(View.VISIBLE);
            
            // Looks at the previous row to compare first letters. For example, "anna" after "Bob"
            // compares 'A' with 'B', so a separator is shown. If the move fails, this is the first
            // row, and it always gets a separator.
            if (contactCursor.moveToPrevious())
            {
            	// A blank previous name counts as a space, so the row after it gets a separator
            	// unless its own first character is also a space.
            	char prevChar = (' ');
            	
            	String prevName = contactCursor.getDisplayName(context);
            	if (!TextUtils.isEmpty(prevName)) {
            		prevChar = prevName.toUpperCase().charAt(0);
            	}
                
                if(prevChar != currentChar) {
                    holder.separator.setVisibility(View.VISIBLE);
                    holder.topDivider.setVisibility(View.GONE);
                }
                
                // Returns the cursor to this row; without this step the cursor would be left one
                // row back for its other users.
                contactCursor.moveToNext();
            } else {
                holder.separator.setVisibility(View.VISIBLE);
                holder.topDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call starts a new AsyncTask; the holder is updated later in onPostExecute on the UI
     * thread.
     */
    private static void loadPhoto(Context context, ContactViewHolder holders, PhoneNumber contact, String number)
    {
        new ContactPhotoLoadTask(contact, context, number, holders).execute();
    }
    

    @Override
    public Cursor swapCursor(Cursor newCursor)
    {
        // Rebuilds the indexer on the new cursor's name column, using the alphabet from the
        // alphabetString resource. A null cursor clears the indexer so that the section methods
        // return their defaults.
        if (newCursor != null)
            alphabetIndexer = new AlphabetIndexer(newCursor, ((ContactCursor) newCursor).getNameIndex(), context.getString(R.string.alphabetString));
        else
            alphabetIndexer = null;
        return super.swapCursor(newCursor);
    }

    @Override
    public int getPositionForSection(int index)
    {
        return alphabetIndexer != null ? alphabetIndexer.getPositionForSection(index) : 0;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Returns section 0 when there is no indexer, when the list is empty, or when position is
        // beyond the count.
        if (alphabetIndexer == null || getCount() == 0 || position > getCount())
            return 0;
        return alphabetIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections()
    {
        // Returns null sections until a cursor has been swapped in.
        return alphabetIndexer != null ? alphabetIndexer.getSections() : null;
    }

    public BitmapLoader getAvatarCache()
    {
        return avatarCache;
    }

	/**
	 * Unselects the first of the row's ids that is found in the selection and returns true; for a
	 * group, that is the first selected in-network member. Each call removes at most one entry.
	 */
	boolean removeSelection(final int contactId, final int groupUserId, final boolean isGroup) {
		for (Integer id : getContactIds(contactId, groupUserId, isGroup)) {
			if(this.selectedContactIds.contains(id)) {
        		// Unselect
    			Log.d("ContactListAdapter", " -- removing");
        		// pos is a primitive int, so remove(pos) removes by index in both lists and keeps
        		// them aligned; passing the Integer id instead would call remove(Object).
        		final int pos = selectedContactIds.indexOf(id);
        		this.selectedContactIds.remove(pos);
        		this.selectedNumbers.remove(pos);
        		return true;
        	}
		}
		return false;
	}

	/**
	 * For a group row, returns the user ids of its in-network members, which may be none; for a
	 * contact row, returns just contactId.
	 */
	private List<Integer> getContactIds(int contactId, int groupUserId, boolean isGroup) {
		List<Integer> ids = new ArrayList<Integer>();
    	if (isGroup) {
    		List<PhoneNumber> groupMembers = ContactManager.INSTANCE.listContacts(groupUserId, false);
    		if (groupMembers.size() > 0) {
    			for(PhoneNumber member : groupMembers) {
    				if (member.isVoxox()) {
    					ids.add(member.getVoxoxUserId());
    				}
    			}
    		}

    		return ids;
    	}
    	ids.add(contactId);
		return ids;
	}

	/**
	 * True if any id from getContactIds is selected. A group therefore counts as selected when any
	 * in-network member is, and a group with no in-network members never is.
	 */
	private boolean isSelected(final int contactId, final int groupUserId, final boolean isGroup) {
		for (Integer id : getContactIds(contactId, groupUserId, isGroup)) {
			if(this.selectedContactIds.contains(id)) {
		   		return true;
	        }
		}
		
		return false;
	}
	
   /**
    * Appends to both lists at the same index and shows the row as checked. Duplicates are not
    * filtered, so the same id can be added twice.
    */
   void addSelection(final int contactId, final String number, ContactViewHolder holders) {
		//Select
		Log.d("ContactListAdapter", " -- adding");
		this.selectedContactIds.add(contactId);
		this.selectedNumbers.add(number);
	   	holders.checkedIcon.setVisibility(View.VISIBLE);
	   	holders.uncheckedIcon.setVisibility(View.GONE);
	}

   /**
    * For a contact row, adds one selection under contactId for each in-network member of
    * groupUserId, each with that member's lookup name. For a group row, opens a dialog that lists
    * the display numbers of its in-network members, and NumberSelectListener adds the one chosen.
    */
   public void toggleSelection(final int contactId, final int groupUserId, final boolean isGroup, final Context nativeAc, final ContactViewHolder holders) {    	
    	if (!isGroup) {
	        if (contactId > -1) {
    			List<PhoneNumber> groupMembers = ContactManager.INSTANCE.listContacts(groupUserId, false);
	            if (groupMembers.size() > 0) {

	            	for(PhoneNumber member : groupMembers) {
	            		if (member.isVoxox()) {
	            			// Select it
	            			addSelection(contactId, member.getLookupName(context), holders);
	            		}
	            	}
	            }
          }
          return;
      }// a group was clicked: let the user pick one of its members
      List<PhoneNumber> groupMembers = ContactManager.INSTANCE.listContacts(groupUserId, false);
      if (groupMembers.size() > 0) {
    	  List<Integer> voxoExtensionIds = new ArrayList<Integer>();
    	  List<String> numbers = new ArrayList<String>();
    	  final List<String> names = new ArrayList<String>();
	
    	  // The three lists are appended together, so dialog item i, its id and its name all share
    	  // index i.
    	  for(PhoneNumber member : groupMembers) {
    		  // Check if its voxo number
    		  if (member.isVoxox()) {
	              //Add to extensions
	              voxoExtensionIds.add(member.getVoxoxUserId());
	              numbers.add(member.getDisplayNumber());
	              
	              names.add(member.getLookupName(context));
    		  }
          	}
    	  final String[] items = numbers.toArray(new String[numbers.size()]);
    	  String title = nativeAc.getString(R.string.multiple_numbers);

    	  AlertDialog.Builder selectionDialog = new AlertDialog.Builder(nativeAc);
    	  selectionDialog.setTitle(title);
    	  selectionDialog.setNegativeButton(R.string.cancel, null);
    	  // The listener receives names rather than numbers, so the string stored with the
    	  // selection is the member's lookup name.
    	  selectionDialog.setItems(items, new NumberSelectListener(this, voxoExtensionIds, names, holders));             
    	  final AlertDialog dialog = selectionDialog.create();
    	  dialog.show();
      }
    }

    public void setSelectable(Boolean selectable) {
    	this.selectable = selectable;		
	}
}
