/*
 * Backs the contact list with a contact cursor, binding each row to an avatar or initials, a name,
 * a status line and an alphabet separator, and lets rows be picked as group members. swapCursor
 * rebuilds an AlphabetIndexer over the name column, which the section methods read, and they
 * return 0 or null while no cursor is set. During group selection, GroupAdditionClickListener
 * toggles a row through removeSelection or selectContact, and NumberChoiceListener completes a
 * multi-number choice through addSelection. The chosen ids and numbers live in two parallel lists,
 * and every add and remove changes both at the same index.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.voicepass.R;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingListener;
import com.belrorix.voxox.utils.BitmapLoader;
import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.query.StatusTexts;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor list adapter for the contact list UI.  Shows contacts and groups
 * with alphabetical section separators and, when a group name is set, lets
 * the user select members for the group.
 */
public class ContactListAdapter extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer {

    /**
     * When false, bindView loads avatars synchronously and falls back to text initials; when true
     * it hands the load to avatarLoader and sets no initials.
     */
    private boolean useAsyncAvatars = false;
    private final LayoutInflater inflater;
    /**
     * Null until swapCursor receives a non-null cursor; every section method checks for null
     * before using it.
     */
    private AlphabetIndexer sectionIndexer;
    /**
     * Set only by the group constructor; a non-empty value enables checkbox clicks in newView, and
     * a non-null value shows the check icons in bindView.
     */
    private String groupName;
    /**
     * Upper-cased label shown in group mode for account holders' numbers, in place of the cursor's
     * own label.
     */
    private final String groupLabel;
    private final BitmapLoader avatarLoader;
    /**
     * Parallel to selectedNumbers: index i of one list pairs with index i of the other, so every
     * removal takes the same index from both.
     */
    private final ArrayList<Integer> selectedContactIds = new ArrayList<Integer>();
    private final ArrayList<String> selectedNumbers = new ArrayList<String>();
    /**
     * Package-visible so that ContactAvatarLoader can load bitmaps with it.
     */
    final Context appContext;
    private GroupMessagingListener selectionListener = null;
    /**
     * bulkSelecting is true only while selectContact runs, and addSelection notifies the listener
     * only then. When groupMode is true, bindView shows a formatted phone number and label instead
     * of presence text.
     */
    private boolean bulkSelecting = false, groupMode;

    public ContactListAdapter(final FragmentActivity activity,
                              final int layout,
                              final Cursor c,
                              final String from[],
                              final int to[]) {

        super(activity, layout, c, from, to, 0);

        appContext = activity.getApplicationContext();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionIndexer = null;

        // The label resource is formatted with the application name and then upper-cased into
        // groupLabel.
        String localizedName = activity.getString(R.string.default_contact_phone_number_type,
                                                  activity.getString(R.string.application_name));
        groupLabel = localizedName.toUpperCase();
        avatarLoader = new ContactAvatarLoader(this, activity);
    }

    /**
     * Constructor for choosing group members: the listener hears about selection changes, and
     * groupName turns on the checkboxes.
     */
    public ContactListAdapter(final String groupName,
                              final FragmentActivity activity,
                              final int layout,
                              final Cursor c,
                              final String from[],
                              final int to[],
                              final GroupMessagingListener listener) {

        this(activity, layout, c, from, to);
        this.selectionListener = listener;
        this.groupName = groupName;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // Inflated with a null parent; each view lookup is cached in the holder, so bindView does
        // no view searching.
        View view = inflater.inflate(R.layout.contact_list_item_group, null);

        ViewHolder holder = new ViewHolder();
        holder.contactInfo = view.findViewById(R.id.contactListContactInfo);
        holder.groupInfo = view.findViewById(R.id.contactListGroupInfo);
        holder.groupName = (TextView) view.findViewById(R.id.contactListGroupName);
        holder.displayName = (TextView) view.findViewById(R.id.contactListContactDisplayName);
        holder.statusMessage = (TextView) view.findViewById(R.id.contactListContactStatusMessage);
        holder.statusLabel = (TextView) view.findViewById(R.id.contactListContactStatusLabel);
        holder.photo = ((ImageView) view.findViewById(R.id.contactListContactPhoto));
        holder.photoInitials = ((TextView) view.findViewById(R.id.contactListContactPhoto_text));
        holder.voxoxBadge = (ImageView) view.findViewById(R.id.contactIsVoxoxUser);
        holder.separator = view.findViewById(R.id.separator);
        holder.separatorText = (TextView) view.findViewById(R.id.separatorText);
        holder.topDivider = view.findViewById(R.id.topDivider);
        holder.checkboxContainer = view.findViewById(R.id.groupAdditionCheckboxContainer);
        holder.checkedIcon = (ImageView) view.findViewById(R.id.groupAdditionCheckboxChecked);
        holder.uncheckedIcon = (ImageView) view.findViewById(R.id.groupAdditionCheckboxUnchecked);

        holder.voxoxBadge.setImageResource(R.drawable.ic_in_network_tag_contact_list);

        view.setTag(holder);

        // The click listener is attached once here and travels with the recycled view, so a view
        // made while no group name is set never reacts to checkbox taps.
        if (!TextUtils.isEmpty(groupName)) {

            holder.checkboxContainer.setOnClickListener(new GroupAdditionClickListener(this,
                                                                                       holder,
                                                                                       context));
        }

        return view;
    }

    /**
     * Reports a new member to the listener; addSelection calls it only while bulkSelecting is set.
     */
    private void notifyListenerSelected(String name, int id, int cmGroupId, boolean isVoxox) {

        if (selectionListener != null) {

            selectionListener.onMemberSelectionChanged(name, id, cmGroupId, isVoxox);
        }
    }

    /**
     * Called by GroupAdditionClickListener after removeSelection succeeds; with no listener it
     * does nothing.
     */
    void notifyListenerDeselected(String name, int id) {

        if (selectionListener != null) {

            selectionListener.onMemberSelected(name, id);
        }
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        // The cursor must be a ContactCursor. Here isVoxox is true for ordinary contact rows and
        // false for group rows, which show groupInfo instead of contactInfo.
        ContactCursor contactCursor = (ContactCursor) cursor;
        boolean isVoxox = contactCursor.isNotGroupType();
        ViewHolder holder = (ViewHolder) view.getTag();
        int cmGroupId = contactCursor.getCmGroup(), phoneContactId = contactCursor.getAndroidId();
        String xmppJid = contactCursor.getXmppJid();

        // The holder keeps the bound row's ids, so the click listener built in newView reads the
        // values of whichever row is currently bound.
        holder.userId = contactCursor.getVoxoxUserId();
        holder.hasAccount = contactCursor.isVoxox();
        holder.contactId = cmGroupId;
        holder.contactInfo.setVisibility(isVoxox ? View.VISIBLE : View.GONE);
        holder.groupInfo.setVisibility(!isVoxox ? View.VISIBLE : View.GONE);

        BitmapUtils.IdStringPair idPair = new BitmapUtils.IdStringPair(phoneContactId, xmppJid);

        if (isVoxox) {

            if (useAsyncAvatars) {

                avatarLoader.loadImage(holder.photo, idPair, 1);

            } else {

                // A null result means there is no avatar, and the row falls back to text initials
                // taken from the display name.
                Bitmap avatar = BitmapUtils.loadAvatarOrDefault(context, phoneContactId, xmppJid);

                if(avatar == null) {

                    String value = contactCursor.getDisplayName(context);

                    if(!TextUtils.isEmpty(value)) {

                        // A name with a space gives two initials: "jane doe" gives "JD". "jane "
                        // splits into one element, so the second initial is a space, which fails
                        // the A to Z test, and only "J" shows.
                        if(value.contains(" ")) {

                            String firstChar = value.substring(0,1).toUpperCase();
                            String[] array = value.split(" +");
                            String secondChar = array.length > 1 ? array[1].substring(0,1).toUpperCase() : " ";
                            holder.photo.setVisibility(View.GONE);


                            char first = firstChar.charAt(0);

                            // A first character outside A to Z, such as the digit in "9 Lives" or
                            // a leading space, shows "UN" instead.
                            if(first < 'A' || first > 'Z') {

                                holder.photo.setVisibility(View.GONE);
                                holder.photoInitials.setText("UN");
                            } else {

                                holder.photo.setVisibility(View.GONE);

                                char last = secondChar.charAt(0);

                                if(last < 'A' || last > 'Z') {

                                    holder.photoInitials.setText(firstChar);
                                } else {

                                    holder.photoInitials.setText(firstChar+secondChar);
                                }
                            }
                        } else {

                            // A single word gives one initial: "jane" gives "J", while "#team"
                            // gives "UN".
                            String firstChar = value.substring(0,1).toUpperCase();

                            char first = firstChar.charAt(0);

                            if(first < 'A' || first > 'Z') {

                                holder.photo.setVisibility(View.GONE);
                                holder.photoInitials.setText("UN");
                            } else {

                                holder.photo.setVisibility(View.GONE);
                                holder.photoInitials.setText(firstChar);
                            }
                        }
                    } else {

                        holder.photoInitials.setText("UN");
                    }
                } else {
                    // An avatar was found, so the image is shown and the initials text is left as
                    // it was.
                    holder.photo.setVisibility(View.VISIBLE);
                    holder.photo.setImageBitmap(BitmapUtils.loadAvatarOrDefault(context, phoneContactId, xmppJid));
                }
            }
        } else {

            BitmapUtils.loadAvatarOrDefault(context, phoneContactId, xmppJid);

            // Group rows always show the bundled group avatar, decoded without density scaling and
            // drawn as a circle.
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            Bitmap bitmap;
            imageOptions.inScaled = false;
            bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.avatar_gm, imageOptions);
            CircleDrawable drawable = new CircleDrawable(bitmap);
            holder.photo.setVisibility(View.VISIBLE);
            holder.photo.setImageDrawable(drawable);
        }

        if (groupMode) {

            // Group mode shows the badge for account holders, plus the formatted number with its
            // label; a null label hides the label view.
            holder.voxoxBadge.setVisibility(contactCursor.isVoxox() ? View.VISIBLE : View.GONE);

            String phoneNumber = contactCursor.getDisplayNumber();

            if (!TextUtils.isEmpty(phoneNumber)) {

                String type = (contactCursor.isVoxox()) ? groupLabel : contactCursor.getLabel();

                if (type == null) {
                    holder.statusLabel.setVisibility(View.GONE);
                } else {
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    holder.statusLabel.setText(type);
                }

                holder.statusMessage.setText(PhoneNumbers.formatPhone(phoneNumber));
            } else {
                // An empty number clears the status text and hides the label.
                holder.statusLabel.setVisibility(View.GONE);
                holder.statusMessage.setText("");
            }

        } else {

            // Outside group mode the status line shows presence text built from the XMPP status
            // and presence, and the badge follows hasVoxoxCount.
            holder.statusMessage.setText(StatusTexts.PresenceFormatter.getPresenceTextOrEmpty(appContext,
                                                                            contactCursor.getXmppStatus(),
                                                                            contactCursor.getXmppPresence()));
            holder.statusLabel.setVisibility(View.GONE);
            holder.voxoxBadge.setVisibility(contactCursor.hasVoxoxCount() ? View.VISIBLE : View.GONE);
        }

        String displayname = contactCursor.getDisplayName(context);
        // A name is shown only if its first character upper-cases to A to Z: "alice" shows as it
        // is, while an empty name or "+1 555" shows "Unknown Number". The group name view always
        // gets the raw name.
        String value = TextUtils.isEmpty(displayname) ? " " : displayname.substring(0,1).toUpperCase();

        char first = value.charAt(0);

        if(first >= 'A' && first <= 'Z') {

            holder.displayName.setText(displayname);
        } else {

            holder.displayName.setText("Unknown Number");
        }

        holder.groupName.setText(displayname);

        // Check icons appear only on contact rows while a group name is set, and they show whether
        // any of the contact's ids is in the selection.
        if (isVoxox && (groupName != null)) {

            boolean isSelected = isSelected(holder.userId, holder.contactId, holder.hasAccount);

            holder.uncheckedIcon.setVisibility(isSelected ? View.GONE : View.VISIBLE);
            holder.checkedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        } else {

            holder.checkedIcon.setVisibility(View.GONE);
            holder.uncheckedIcon.setVisibility(View.GONE);
        }

        // An empty name skips this whole block, so the separator and divider keep the visibility
        // the recycled view last had.
        if (!TextUtils.isEmpty(displayname)) {

            String firstLetter = displayname.substring(0, 1).toUpperCase();
            char categoryLetterInitial = firstLetter.charAt(0);

            holder.separatorText.setText(firstLetter);
            holder.separator.setVisibility(View.GONE);
            holder.topDivider.setVisibility(View.VISIBLE);

            // Show the section separator when the previous row starts with another letter
            if (contactCursor.moveToPrevious()) {

                String previousDisplayName = contactCursor.getDisplayName(context);

                char screenedFirstLetter = ' ';

                if(!TextUtils.isEmpty(previousDisplayName)) {

                    screenedFirstLetter = previousDisplayName.toUpperCase().charAt(0);
                }

                // Case is ignored on both sides: "alice" after "Adam" shares 'A' and gets only the
                // top divider. An empty previous name compares as a space, so the current row gets
                // a separator.
                if (screenedFirstLetter != categoryLetterInitial) {

                    holder.separator.setVisibility(View.VISIBLE);
                    holder.topDivider.setVisibility(View.GONE);
                }

                // Returns the cursor to the row being bound, undoing moveToPrevious.
                contactCursor.moveToNext();

            } else {

                // The first row has no previous row, so it always opens a section.
                holder.separator.setVisibility(View.VISIBLE);
                holder.topDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Cursor swapCursor(final Cursor cursor) {

        // A non-null cursor must be a ContactCursor; the indexer matches its name column against
        // the alphabet string resource. Passing null drops the indexer, so the section methods
        // return 0 or null until the next cursor arrives.
        if (cursor != null) {

            final ContactCursor contactCursor = (ContactCursor) cursor;
            sectionIndexer = new AlphabetIndexer(cursor,
                                                 contactCursor.getNameIndex(),
                                                 appContext.getString(R.string.alphabetString));
        } else {

            sectionIndexer = null;
        }

        return super.swapCursor(cursor);
    }

    @Override
    public int getPositionForSection(final int section) {

        return (sectionIndexer != null) ? sectionIndexer.getPositionForSection(section) : 0;
    }

    @Override
    public int getSectionForPosition(final int position) {

        int index = 0;

        // Positions beyond getCount fall back to section 0 and never reach the indexer.
        if ((sectionIndexer != null) && (position <= getCount())) {

            index = sectionIndexer.getSectionForPosition(position);
        }

        return index;
    }

    @Override
    public Object[] getSections() {

        return (sectionIndexer != null) ? sectionIndexer.getSections() : null;
    }

    public BitmapLoader getAvatarLoader() {

        return avatarLoader;
    }

    /**
     * Removes the first of the contact's ids found in the selection, together with its paired
     * number, and returns true; false means nothing was selected for this contact. indexOf gives
     * an int, so remove uses the by-position overload on both lists.
     */
    public boolean removeSelection(int userId, int contactId, boolean isVoxox) {

        for (Integer id : collectContactIds(userId, contactId, isVoxox)) {

            if (selectedContactIds.contains(id)) {

                Log.d("ContactListAdapter", " -- removing");
                int index = selectedContactIds.indexOf(id);
                selectedContactIds.remove(index);
                selectedNumbers.remove(index);

                return true;
            }
        }

        return false;
    }

    /**
     * For an account holder, returns the Voxox user id of each Voxox number listed for contactId,
     * which may be none, so neither isSelected nor removeSelection matches; any other row maps to
     * userId alone.
     */
    private List<Integer> collectContactIds(int userId, int contactId, boolean isVoxox) {
        List<Integer> ids = new ArrayList<Integer>();

        if (isVoxox) {

            List<PhoneNumber> numbers = ContactManager.INSTANCE.listContacts(contactId, false);

            if (numbers.size() > 0) {
                for (PhoneNumber number : numbers) {

                    if (number.isVoxox()) {
                        ids.add(number.getVoxoxUserId());
                    }
                }
            }
        } else {

            ids.add(userId);
        }

        return ids;
    }

    private boolean isSelected(int userId, int contactId, boolean isVoxox) {

        for (Integer id : collectContactIds(userId, contactId, isVoxox)) {

            if (selectedContactIds.contains(id)) {

                return true;
            }
        }

        return false;
    }

    /**
     * Appends the id and number at the same index and shows the checked icon; the listener hears
     * of it only while bulkSelecting is set.
     */
    void addSelection(int userId, String displayNumber, ViewHolder holder) {

        Log.d("ContactListAdapter", " -- adding");
        selectedContactIds.add(userId);
        selectedNumbers.add(displayNumber);
        holder.checkedIcon.setVisibility(View.VISIBLE);
        holder.uncheckedIcon.setVisibility(View.GONE);

        if (bulkSelecting) {
            notifyListenerSelected(displayNumber, userId, holder.contactId, holder.hasAccount);
        }
    }

    /**
     * Sets bulkSelecting for the duration, so additions made here notify the listener. Without an
     * account, each Voxox number of the group adds userId with that number's lookup name. With an
     * account, a dialog lists the Voxox display numbers, and NumberChoiceListener applies the
     * choice later, after this method has cleared bulkSelecting.
     */
    public void selectContact(final int userId,
                              final int cmGroupId,
                              final boolean isVoxox,
                              final Context context,
                              final ViewHolder holder) {

        bulkSelecting = true;

        if (!isVoxox) {

            if (userId > -1) {

                List<PhoneNumber> numbers = ContactManager.INSTANCE.listContacts(cmGroupId, false);

                if (numbers.size() > 0) {

                    for (PhoneNumber number : numbers) {

                        if (number.isVoxox()) {

                            addSelection(userId, number.getLookupName(appContext), holder);
                        }
                    }
                }
            }
        } else {

            List<PhoneNumber> numbers = ContactManager.INSTANCE.listContacts(cmGroupId, false);

            if (numbers.size() > 0) {

                // The three lists stay index-aligned with the dialog items, so item i selects
                // ids[i] and stores lookups[i], not the number that was displayed.
                final List<Integer> ids = new ArrayList<Integer>();
                final List<String> displays = new ArrayList<String>();
                final List<String> lookups = new ArrayList<String>();

                for (PhoneNumber number : numbers) {

                    if(number.isVoxox()) {
                        ids.add(number.getVoxoxUserId());
                        displays.add(number.getDisplayNumber());
                        lookups.add(number.getLookupName(appContext));
                    }
                }

                String[] items = displays.toArray(new String[displays.size()]);
                String title = context.getString(R.string.multiple_numbers);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setItems(items, new NumberChoiceListener(this, ids, lookups, holder));

                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        bulkSelecting = false;
    }

    /**
     * Returns the live list, so a caller's changes alter the adapter's selection.
     */
    public ArrayList<Integer> getSelectedContactIds() {

        return selectedContactIds;
    }

    public ArrayList<String> getSelectedNumbers() {

        return selectedNumbers;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setUseAsyncAvatars(Boolean useAsyncAvatars) {

        this.useAsyncAvatars = useAsyncAvatars;
    }

    /**
     * Filled once in newView and reused across rebinds; bindView refreshes userId, hasAccount and
     * contactId every time, and contactId receives the cm group id.
     */
    static class ViewHolder {

        public View contactInfo, groupInfo;

        public TextView groupName,displayName;

        protected boolean hasAccount;

        public TextView statusMessage;

        public TextView statusLabel;

        public ImageView photo;
        public TextView photoInitials;

        public ImageView voxoxBadge;

        public TextView separatorText;

        public View separator;

        public View topDivider;

        public View checkboxContainer;

        public ImageView checkedIcon, uncheckedIcon;

        public int contactId;

        int userId;

        private ViewHolder() {}
    }
}
