/*
 * Shows one contact's details and actions. It loads the contact through two ContactManager
 * cursors: one feeds the list adapter, the other is read into phone number entries. From those
 * entries it picks a primary entry, which drives the title, avatar, invite area and in-network
 * tag. Each action starts from the stored cursor: messaging and free calls pick a number and then
 * open messaging or start the SIP service and wait for its start broadcast, and invites pick a
 * number and hand an SMS to a chooser. The lifecycle order matters: onCreate builds views and the
 * selection, onStart loads data, onResume registers the dataset receiver, and onPause unregisters
 * receivers and unbinds the SIP service.
 */
package com.belrorix.voxox.ui.contacts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.csipsimple.api.b_2;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.PhoneNumberCursor;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.ui.adapters.CircleDrawable;
import com.belrorix.voxox.ui.adapters.ContactDetailsAdapter;
import com.belrorix.voxox.ui.helpers.AvatarHelper;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.BitmapUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsActivity extends SherlockFragmentActivity implements
        CallerIdDialogFragment.OnCallerIdSelectedListener {
    /**
     * Also used as the fragment tag for the caller ID dialog.
     */
    static final String TAG = ContactDetailsActivity.class.getSimpleName();

    private ListView listView;
    private ContactDetailsAdapter adapter;
    private ContactSelection contactInfo;
    /**
     * Owned by this activity and closed in onDestroy. The number pickers cast it to
     * PhoneNumberCursor, so they need loadContactDetails to have run first.
     */
    private Cursor cursor;
    private TextView inviteText;
    private Button freeCallButton;

    /**
     * An empty string or null means no number is selected; hasPhoneNumber checks exactly this.
     */
    String phoneNumber = "";
    private ImageView avatarImage;
    private ImageView fullAvatarImage;

    private TextView avatarText;
    private TextView fullAvatarText;
    private Context context;
    private ImageView voxoxTag;

    /**
     * Tracks whether sipStartReceiver is registered so unregisterSipReceiver unregisters at most
     * once.
     */
    boolean receiverRegistered;
    private BroadcastReceiver contactsUpdateReceiver;
    final ServiceConnection sipConnection = new SipServiceConnection(this);
    View fullAvatarView;

    View mainAvatarView;
    /**
     * Cleared in onPause after unbinding; a non-null value is what makes onPause call
     * unbindService.
     */
    b_2 sipService;
    /**
     * Holds the address given to startSipService while the service starts.
     */
    String sipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_contact_details);

        inviteText = (TextView) findViewById(R.id.ContactDetails_invite_text);
        freeCallButton = (Button) findViewById(R.id.contact_details_free_call_button);

        avatarImage = (ImageView) findViewById(R.id.contact_details_contact_image);
        avatarText = (TextView) findViewById(R.id.ContactDetails_contact_image_text);

        fullAvatarImage = (ImageView) findViewById(R.id.contact_details_contact_full_image);
        fullAvatarText = (TextView) findViewById(R.id.ContactDetails_contact_full_image_text);

        voxoxTag = (ImageView) findViewById(R.id.contact_details_is_voxox);
        voxoxTag.setImageResource(R.drawable.ic_in_network_tag_contact_details);

        inviteText.setText(getString(R.string.action_contact_details_invite, getString(R.string.application_name)));

        fullAvatarView = findViewById(R.id.fullAvatarView);
        mainAvatarView = findViewById(R.id.mainAvatarView);
        avatarImage.setOnClickListener(new ToggleViewClickListener(this));
        fullAvatarImage.setOnClickListener(new ContactDetailsShowPanelClickListener(this));

        freeCallButton.setOnLongClickListener(new ContactDetailsLongClickListener(this));

        // Missing extras default to -1, which then goes into the contact queries unchanged.
        final int androidId = getIntent().getIntExtra("AndroidId", -1);
        final int commonGroup = getIntent().getIntExtra("CommonGroup", -1);
        contactInfo = new ContactSelection(androidId, commonGroup);

        // Created once here, registered in onResume and unregistered in onPause.
        contactsUpdateReceiver = new ContactDetailsDatasetUpdateReceiver(this);

        final ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarDetail)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter is built with whatever cursor is current, which is null on first start, and
        // loadContactDetails then swaps in a fresh cursor.
        listView = (ListView) findViewById(R.id.list);
        adapter = new ContactDetailsAdapter(this, cursor, 0);
        listView.setAdapter(adapter);
        loadContactDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the disable done in startFreeCall, so returning from a call attempt makes the
        // button usable again.
        freeCallButton.setEnabled(true);
        IntentFilter contactsUpdateFilter = new IntentFilter();
        contactsUpdateFilter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(contactsUpdateReceiver, contactsUpdateFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Done in onPause so no receiver or service binding outlives the visible activity.
        unregisterSipReceiver();

        if (sipService != null) {
            try {
                // Unbinding errors are ignored, and the service reference is cleared either way.
                unbindService(sipConnection);
            } catch (Exception e) {
            }
            sipService = null;
        }

        LocalBroadcastManager.getInstance(ContactDetailsActivity.this).unregisterReceiver(contactsUpdateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.detach();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.contacts_detail_options_menu, menu);
        MenuItem item = menu.findItem(R.id.edit_contact_icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            // Item id 0 is handled like the home button and finishes the activity.
            case 0:
                finish();
                break;
            case R.id.edit_contact_icon:
                editContact();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    final void loadContactDetails() {
        // Get a cursor for the contact item (adapter)
        cursor = ContactManager.INSTANCE.queryContactsCursor(contactInfo.getAndroidId(), contactInfo.getCommonGroup(), true);
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();

        // load phone numbers
        Cursor entryCursor = ContactManager.INSTANCE.queryContactsCursor(contactInfo.getAndroidId(), contactInfo.getCommonGroup(), false);
        try {
            // If reading fails, setEntries is skipped, so the entries keep their previous value,
            // which starts as an empty list.
            contactInfo.setEntries(DatabaseManager.INSTANCE.readContacts(entryCursor));
        } catch (Exception e) {
            // error reading phone numbers
        } finally {
            if (entryCursor != null) {
                entryCursor.close();
            }
        }

        // The title is empty when no entry has this contact's android id.
        getSupportActionBar().setTitle(contactInfo.getDisplayName(this));

        // display free messages invite directly on contact details page
        boolean hasPrimary = contactInfo.hasPrimaryEntry();
        boolean hasPhoto = contactInfo.hasPhoto();
        // A contact with a primary entry hides the invite button; with no primary entry, the
        // invite and free call/message section is shown.
        if (hasPrimary) {
            // has primary, no need to invite.
            findViewById(R.id.ContactDetails_invite_to_voxox_button).setVisibility(View.GONE);
        } else if (hasPhoto) {
            // has a photo so do not show invite even though no primary
            findViewById(R.id.ContactDetails_invite_to_voxox_button).setVisibility(View.GONE);
            freeCallButton.setVisibility(View.GONE);
        } else {
            // no primary, no photo, invite
            findViewById(R.id.ContactDetails_buttons).setVisibility(View.VISIBLE);
            findViewById(R.id.contact_details_free_call_message_invite_layout).setVisibility(View.VISIBLE);
        }
        // Runs after the entries are loaded, because the tag depends on the primary entry.
        updateVoxoxTag();

        Bitmap avatar = contactInfo.getAvatar(this);
        if (avatar == null) {
            String name = contactInfo.getDisplayName(this).toString();
            String number = contactInfo.getNumber();
            // When the display name is the number itself, compared by last ten digits, the default
            // picture is shown instead of initials drawn from digits.
            if (PhoneNumbers.getLast10Digits(name).equals(PhoneNumbers.getLast10Digits(number))) {
                avatarImage.setVisibility(View.VISIBLE);
                avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.default_contact));
                fullAvatarImage.setVisibility(View.GONE);
                avatarText.setVisibility(View.GONE);
            } else {
                String initials = AvatarHelper.getInitials(name, this);
                avatarImage.setVisibility(View.GONE);
                fullAvatarImage.setVisibility(View.GONE);
                avatarText.setVisibility(View.VISIBLE);
                avatarText.setText(initials);
            }
        } else {
            // A single circular drawable is shared by the small and full-size avatar views.
            CircleDrawable icon = new CircleDrawable(avatar);
            avatarText.setVisibility(View.GONE);
            fullAvatarText.setVisibility(View.GONE);
            avatarImage.setImageDrawable(icon);
            fullAvatarImage.setImageDrawable(icon);
        }
    }

    private void updateVoxoxTag() {
        // Only ever makes the tag visible; if the contact has no primary entry with an XMPP JID,
        // the view keeps its layout visibility.
        if (contactInfo.hasPhoto()) {
            voxoxTag.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Stores the address, starts the sip service and waits for its start broadcast.
     **/
    public void startSipService(final String address) {
        sipAddress = address;
        VoxoxApp.startSipService(this);
        // Registered right after the start request so the SIP_START_COMPLETE broadcast can be
        // caught.
        registerSipReceiver();
    }

    private void registerSipReceiver() {
        IntentFilter filter = new IntentFilter("com.csipsimple.service.SIP_START_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(sipStartReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Created at construction time, so it exists before registerSipReceiver can run.
     */
    private final BroadcastReceiver sipStartReceiver = new SipStartReceiver(this);

    final void unregisterSipReceiver() {
        // Clearing the flag first keeps repeated calls, such as every onPause, from unregistering
        // twice.
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sipStartReceiver);
        }
    }

    public void sendFreeMessageOnClick(View view) {
        chooseNumber(false);
    }

    private void openMessaging() {
        if (hasPhoneNumber()) {
            Intent i = new Intent(this, UniversalMessagingActivity.class);
            int commonGroup = contactInfo.getCommonGroup();
            i.putExtra("ContactPhoneNumber", phoneNumber);
            i.putExtra("ContactCMGroup", commonGroup);
            // Clears activities above the messaging screen, and this screen then finishes, so back
            // does not return here.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    public void startFreeCallOnClick(View view) {
        chooseNumber(true);
    }

    private void startFreeCall() {
        if (hasPhoneNumber()) {
            // Disabled so repeated taps don't start the service again while it starts; onResume
            // re-enables it.
            freeCallButton.setEnabled(false);
            startSipService(phoneNumber);
        } else {
            String msg = getString(R.string.prompt_no_phone_number_available);
            AppUtils.showToast(this, msg, false);
        }
    }

    public void inviteToVoxoxOnClick(View view) {
        invite();
    }

    private String inviteNumber = "";

    /**
     * Lets the user pick a number of the contact and sends an SMS invite to it.
     */
    public void invite() {
        chooseInviteNumber();
    }

    private void sendInviteSms() {
        // An empty invite number sends nothing, which is what happens when setInviteNumber("")
        // resets the choice.
        if (!inviteNumber.equals("")) {
            String messageBody = getString(R.string.invite_message);
            Uri smsToUri = Uri.parse("smsto:" + inviteNumber);
            Intent i = new Intent(Intent.ACTION_SENDTO, smsToUri);
            i.putExtra("sms_body", messageBody);
            Intent chooser = Intent.createChooser(i, getString(R.string.title_send_sms_invite_chooser));
            startActivity(chooser);
        }
    }

    public void chooseInviteNumber() {
        // Unlike chooseNumber, this list leaves out the DID numbers.
        PhoneNumberCursor phoneCursor = (PhoneNumberCursor) cursor;
        List<String> numbers = phoneCursor.getFormattedNumbers();

        setInviteNumber("");
        if (numbers.size() == 0) {
            // With no numbers, the contact's display name is used as the SMS recipient.
            setInviteNumber(contactInfo.getDisplayName(this));
        } else if (numbers.size() == 1) {
            setInviteNumber(numbers.get(0));
        } else if (numbers.size() > 1) {
            final String[] numberArray = numbers.toArray(new String[numbers.size()]);
            String title = getString(R.string.info_select_phone_number);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setNegativeButton(R.string.cancel, new ContactDetailsDialogCancelListener(this));
            // With two or more numbers, the user picks from a dialog, and the listener receives
            // the same list to map the chosen index back to a number.
            builder.setItems(numberArray, new ContactDetailsPhoneChoiceListener(this, numbers));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    final void setInviteNumber(String inviteNumber) {
        this.inviteNumber = inviteNumber;
        sendInviteSms();
    }

    public void chooseNumber(final boolean isFreeCall) {
        PhoneNumberCursor phoneCursor = (PhoneNumberCursor) cursor;
        // The free call and message list includes DID numbers.
        List<String> numbers = phoneCursor.getFormattedNumbersWithDid();

        // Resets phoneNumber to empty; since it is empty, selectNumber triggers no action.
        selectNumber("", isFreeCall);

        if (numbers.size() == 0) {
            selectNumber("", isFreeCall);
        } else if (numbers.size() == 1) {
            // With exactly one number, the action runs at once; for example, a free call goes
            // through startFreeCall to startSipService with that number.
            selectNumber(numbers.get(0), isFreeCall);
        } else if (numbers.size() > 1) {
            final String[] numberArray = numbers.toArray(new String[numbers.size()]);
            String title = getString(R.string.info_select_phone_number);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setNegativeButton(R.string.cancel, new ContactDetailsDismissListener(this));
            builder.setItems(numberArray, new ContactDialogClickListener(this, numbers, isFreeCall));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Stores the number and then either starts a free call or opens messaging; an empty number
     * only clears the selection.
     */
    void selectNumber(String number, boolean isFreeCall) {
        this.phoneNumber = number;
        if (hasPhoneNumber()) {
            if (isFreeCall) {
                startFreeCall();
            } else {
                openMessaging();
            }
        }
    }

    boolean hasPhoneNumber() {
        return (phoneNumber != null && !phoneNumber.equals(""));
    }

    public void showInviteDialog(String name) {
        CallerIdDialogFragment dialogFragment = new CallerIdDialogFragment(name, 1);
        dialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onCallerIdSelected(String name, String callerId) {
        // A non-empty caller ID starts the SIP service with it directly; an empty one falls back
        // to picking one of the contact's numbers for a free call.
        if (!TextUtils.isEmpty(callerId)) {
            startSipService(callerId);
        } else {
            chooseNumber(true);
        }
    }

    private void editContact() {
        PhoneNumberCursor phoneCursor = (PhoneNumberCursor) cursor;
        // The edit target is the system contact row for the cursor's android id, and the result
        // returns under request code 122.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(phoneCursor.getAndroidId()));
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // Asks the contacts editor to close once saving completes, so control comes back here.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivityForResult(intent, 122);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //If result code is -1 i.e RESULT_OK
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 122:
                    DatabaseManager dm = DatabaseManager.INSTANCE;
                    // After a successful edit the device contact is synced again. If the sync
                    // reports false, the contact is treated as orphaned and this screen closes.
                    if (!dm.syncDeviceContact(this, contactInfo.getAndroidId())) {
                        // orphan.
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * Holds the selected contact's android id, common group and phone number entries. Name and
     * number lookups return the first entry whose android id matches, or an empty string.
     */
    private static class ContactSelection {
        private final int androidId;
        private final int commonGroup;
        private List<PhoneNumber> entries = new ArrayList<PhoneNumber>();

        public ContactSelection(int androidId, int commonGroup) {
            this.androidId = androidId;
            this.commonGroup = commonGroup;
        }

        public void setEntries(List<PhoneNumber> entries) {
            this.entries = entries;
        }

        private boolean hasEntries() {
            return !entries.isEmpty();
        }

        private int getAndroidId() {
            return androidId;
        }

        private int getCommonGroup() {
            return commonGroup;
        }

        /**
         * The context parameter is not used in this lookup.
         */
        private String getDisplayName(Context context) {
            if (hasEntries()) {
                for (PhoneNumber entry : entries) {
                    if (androidId == entry.getAndroidId()) {
                        return entry.getName();
                    }
                }
            }
            return "";
        }

        private String getNumber() {
            if (hasEntries()) {
                for (PhoneNumber entry : entries) {
                    if (androidId == entry.getAndroidId()) {
                        return entry.getNumber();
                    }
                }
            }
            return "";
        }

        /**
         * With no entries, null is passed to BitmapUtils.loadAvatar; otherwise the primary entry
         * is used, or the first entry if there is no primary.
         */
        private Bitmap getAvatar(Context context) {
            PhoneNumber entry = null;
            if (hasEntries()) {
                // use primary if set, otherwise just the first in the list
                entry = findPrimaryEntry();
                if (entry == null) {
                    entry = entries.get(0);
                }
            }
            return BitmapUtils.loadAvatar(context, entry);
        }

        private boolean hasPrimaryEntry() {
            return (findPrimaryEntry() != null);
        }

        private boolean hasPhoto() {
            PhoneNumber pe = findPrimaryEntry();
            // Requires a primary entry, so a contact with no primary entry never counts as having
            // a photo.
            return pe != null && pe.getXmppJid() != null;
        }

        /**
         * Among entries that are in-network and not mobile registrations, picks the one with the
         * highest account type. The strict comparison keeps the earliest on ties: account types 2,
         * 5, 5 select the first 5. Returns null when no entry qualifies.
         */
        private PhoneNumber findPrimaryEntry() {
            PhoneNumber primary = null;
            int bestRank = -999;

            // Find the best possible entry
            for (PhoneNumber entry : entries) {
                if (entry.isVoxox() && !entry.isMobileRegistration()) {
                    int rank = entry.getAccountType();
                    if (rank > bestRank) {
                        primary = entry;
                        bestRank = rank;
                    }
                }
            }
            return primary;
        }
    }
}
