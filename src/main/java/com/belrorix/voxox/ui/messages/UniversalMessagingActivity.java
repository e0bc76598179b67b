/*
 * Runs one conversation screen whose target can be a phone contact, a contact group or a group
 * chat, and sends text, media, location, fax and shared-contact messages to it. onCreate reads the
 * user's profile and the launch intent, then loads a ConversationState that the activity and its
 * MessagesFragment both read. Each outgoing message goes through MessagesManager as a group
 * message, an XMPP chat message or an SMS. Attachments come back from activities started for a
 * result and are handled by request code in onActivityResult. MessagesFragment shows the thread
 * through loader 55 and reloads it when local broadcasts report data or chat-state changes, while
 * XMPP and SIP bindings are released in onPause.
 */
package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.FaxMessage;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupMessage;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.internal.datatypes.RichMessageData.RichMessageType;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.internal.datatypes.XmppContact;
import com.belrorix.voxox.protocols.xmpp.VoxoxChatManager;
import com.belrorix.voxox.protocols.xmpp.XmppChat;
import com.belrorix.voxox.protocols.xmpp.XmppConnectionManager;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.ui.adapters.UniversalMessagingAdapter;
import com.belrorix.voxox.ui.contacts.CallerIdDialogFragment.OnCallerIdSelectedListener;
import com.belrorix.voxox.ui.contacts.ContactDetailsActivity;
import com.belrorix.voxox.ui.contacts.SendContactActivity;
import com.belrorix.voxox.ui.groupmessaging.GroupMessagingDetailsActivity;
import com.belrorix.voxox.ui.groupmessaging.MembersToGroupMessagingActivity;
import com.belrorix.voxox.ui.preferences.UpgradePlanDialogFragment;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.AsyncCursorLoader;
import com.belrorix.voxox.utils.BitmapUtils2;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.LocationUtils;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.ContactListTask;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.voicepass.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.vcardtemp.provider.VCardProvider;
import org.jid.util.JidUtils;

public class UniversalMessagingActivity extends SherlockFragmentActivity implements TextWatcher,
																					 View.OnClickListener,
																					 TextView.OnEditorActionListener,
                                                                                     OnCallerIdSelectedListener {
	
	/**
	 * Static, so every instance shares it. It is set in onCreate from the profile, and the static
	 * nested ConversationState reads it in canAddGroupMembers, so that check depends on onCreate
	 * having run first.
	 */
	private static int accountId;
    
    private EditText messageInput;
    private LinearLayout messagesMenu;
    private ImageView drawerToggle;
    private MessagesFragment messagesFragment;
    private InputMethodManager inputMethodManager;
    /**
     * The file that camera capture writes into. It is kept in onSaveInstanceState and restored in
     * onCreate, so a result that arrives after the activity is recreated can still find the
     * captured file.
     */
    private File mediaFile;

    /**
     * Holds the number passed to startSipSession. The receiver registered at the same time is
     * built with this activity, so it can read the number after the SIP service reports that it
     * has started.
     */
    String pendingNumber;

    /**
     * Compared with null in onPause, which unbinds sipServiceConnection only when it is set and
     * then clears it.
     */
    com.csipsimple.api.b_2 sipService;

    View outgoingTypingLayout;
    View incomingTypingLayout;
    final ServiceConnection sipServiceConnection = new SipServiceConnection(this);
    /**
     * Lets unregisterSipReceiver skip the unregister call when no registration is pending, so
     * onPause can call it every time.
     */
    boolean sipReceiverRegistered;
    private String userJid;
    String localNumber;
    /**
     * One instance for the activity's whole life. MessagesFragment, its loader and the adapter all
     * read this same object, so a reload in loadContact is visible to all of them.
     */
    final ConversationState conversationState = new ConversationState();
    /**
     * Stays null until a service connection sets it, so afterTextChanged, updateChatState and
     * showMessagesFragment each check it or pass it on as it is.
     */
    XmppConnectionManager xmppConnection = null;
    private final ServiceConnection xmppServiceConnection = new UniversalMessagingServiceConnection(this);
    private final BroadcastReceiver sipStartReceiver = new SipStartBroadcastReceiver(this);
    
    // ##### - ACTIVITY OVERRIDES
    
    @Override
    public void startActivity(Intent intent) {
        // Catches ACTION_VIEW tel: intents whose browser application-id extra equals this app's
        // package name. For example, "tel:+15551234567" yields "+15551234567", which goes to
        // startSipSession instead of opening another app.
        boolean shouldHandleViewIntent = false;
        if(TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String appId = intent.getStringExtra("com.android.browser.application_id");

            if(TextUtils.equals(getApplicationContext().getPackageName(), appId)
                    && "tel".equals(intent.getScheme())) {
                String number = intent.getData().getSchemeSpecificPart();
                if(!TextUtils.isEmpty(number)) {
                    startSipSession(number);
                }
                // The intent counts as handled even when the number is empty, so an empty tel:
                // link starts nothing at all.
                shouldHandleViewIntent = true;
            }
        }

        if(!shouldHandleViewIntent) {
            super.startActivity(intent);
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_universal_messages);

        // Restores the capture target only when the bundle holds the path and no file is set yet.
        // The key matches the one written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("MediaFileAbsolutePath") != null && mediaFile == null)
        	mediaFile = new File(savedInstanceState.getString("MediaFileAbsolutePath"));

		// The profile map is read by fixed keys. Integer.parseInt throws if the "params_104" entry
		// is missing or not numeric, so the activity cannot start without it.
		final HashMap<String, String> profileDetails = SessionManager.INSTANCE.getProfileDetails(this);
        userJid = profileDetails.get("params_100");
        localNumber = profileDetails.get("params_11");
        accountId = Integer.parseInt(profileDetails.get("params_104"));

        final Intent launchIntent = getIntent();
        final String contactNumber = launchIntent.getStringExtra("ContactPhoneNumber");
        final int cmGroup = launchIntent.getIntExtra("ContactCMGroup", -1);
        final String chatId = launchIntent.getStringExtra("MessageGroupId");

        // Runs before any view is found. loadContact may call finish() when the intent names no
        // usable conversation, and it adds the messages fragment with initializing set to true.
        loadContact(contactNumber, cmGroup, chatId, true);

        // By default, don't show the IME every time.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final ActionBar bar = getSupportActionBar(); 
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarDetail)));
        
        messageInput = (EditText) findViewById(R.id.UniversalMessaging_message_input);
        messageInput.setOnEditorActionListener(this);
        messageInput.addTextChangedListener(this);
        messageInput.requestFocus();
        messageInput.setOnClickListener(this);
        incomingTypingLayout = findViewById(R.id.UniversalMessaging_incoming_message_typing_indication_layout);
        outgoingTypingLayout = findViewById(R.id.UniversalMessaging_outgoing_message_typing_indication_layout);
        messagesMenu = (LinearLayout) findViewById(R.id.UniversalMessaging_messages_menu);
        drawerToggle = (ImageView) findViewById(R.id.UniversalMessaging_messages_open_close_drawer);
        
        // A non-empty "DefaultMessage" extra pre-fills the input, puts the cursor at its end and
        // overrides the hidden-keyboard mode set above.
        String defaultMessage = getIntent().getStringExtra("DefaultMessage");
        if (defaultMessage != null && !defaultMessage.equals("")) {
            messageInput.setText(defaultMessage);
            messageInput.setSelection(defaultMessage.length());
            
            // Show the keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);        	
        }
        
        drawerToggle.setOnClickListener(this);
        findViewById(R.id.UniversalMessaging_send_message).setOnClickListener(this);
        findViewById(R.id.UniversalMessaging_rich_message_capture_picture).setOnClickListener(this);
        findViewById(R.id.UniversalMessaging_rich_message_capture_video).setOnClickListener(this);
        findViewById(R.id.UniversalMessaging_rich_message_gallery).setOnClickListener(this);
        findViewById(R.id.UniversalMessaging_rich_message_location).setOnClickListener(this);
        findViewById(R.id.UniversalMessaging_rich_message_send_fax).setOnClickListener(this);
        findViewById(R.id.UniversalMessaging_rich_message_share_contact).setOnClickListener(this);
        // The fax option's layout is shown only when isMessageNotificationEnabled returns true.
        // Otherwise it is INVISIBLE, so it keeps its space in the layout.
        updateFaxVisibility();

        inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // Must follow the inputMethodManager assignment, because updateComposerState hides the
        // keyboard through that field when the thread is inactive.
        updateComposerState();
	}

    private void updateFaxVisibility() {
        LinearLayout faxLay = (LinearLayout)findViewById(R.id.UniversalMessaging_rich_message_send_fax_layout);
        if(SessionManager.INSTANCE.isMessageNotificationEnabled(this)) {
            faxLay.setVisibility(View.VISIBLE);
        }
        else {
            faxLay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
	public void onResume() {
		super.onResume();

		// Bound on every resume and unbound in onPause, so the binding exists only while the
		// activity is in the foreground.
		bindService(new Intent(this, XmppService.class), xmppServiceConnection, Context.BIND_AUTO_CREATE);
		// Marks this thread as the active one in ContactManager. onPause clears it with
		// clearActiveCall.
		conversationState.bindContactRecords();
	}
    
    @Override
    public void onPause() {
        super.onPause();
        unbindService(xmppServiceConnection);
        // The SIP start receiver is dropped here too. A SIP session requested before pausing will
        // not get its completion broadcast once the activity is paused.
        unregisterSipReceiver();
        if (sipService != null) {
        	// Any exception from unbinding is ignored, and the reference is cleared either way so
        	// the next pause does not try again.
        	try {
            	unbindService(sipServiceConnection);
        	}
        	catch (Exception e) { }
        	sipService = null;
        }
        
        ContactManager.INSTANCE.clearActiveCall();
    }

    private void updateComposerState() {
        // The composer is disabled only for an inactive group chat. Phone and contact threads are
        // never zombie threads, so they always keep it enabled.
        boolean uiVisible = !conversationState.isZombieThread();
        if (!uiVisible) {
            // Force hiding the keyboard.
            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), /*flags*/ 0);
        }
        findViewById(R.id.UniversalMessaging_messages_open_close_drawer).setEnabled(uiVisible);
        findViewById(R.id.UniversalMessaging_send_message).setEnabled(uiVisible);
    }

    /**
     * Looks up a fragment already in the container before creating one, so a fragment restored
     * after recreation is reused and not added twice. With add set, it adds only when not yet
     * added; otherwise it replaces the container's fragment.
     */
    private void showMessagesFragment(boolean add, boolean taskMarker, String title, Bitmap avatar) {
        if (messagesFragment == null)
        	messagesFragment = (MessagesFragment) getSupportFragmentManager().findFragmentById(R.id.UniversalMessaging_fragment_container);
        if (messagesFragment == null)
        	messagesFragment = new MessagesFragment();

        // When taskMarker is set, passes the current XMPP connection to the fragment. During
        // onCreate that connection is still null.
        if (taskMarker) {
        	messagesFragment.setXmppConnection(xmppConnection);
        }
        
        if (add && !messagesFragment.isAdded())
            getSupportFragmentManager().beginTransaction().add(R.id.UniversalMessaging_fragment_container, messagesFragment).commit();       	
        else if (!add)
            getSupportFragmentManager().beginTransaction().replace(R.id.UniversalMessaging_fragment_container, messagesFragment).commit();
        setActionBarTitle(title);
        
        // A null avatar leaves whatever thumbnail the fragment already holds.
        if (avatar != null)
        	messagesFragment.setThumbnail(avatar);
    }

    private void loadContact(String contactNumber, int cmGroup, String chatId, boolean initializing) {
    	// Chooses the title and avatar by priority: Android contact id, then common group, then
    	// phone number, then group chat. Only the first two pass an avatar. For example, a null
    	// number and null chat id match none of them, so a toast ending in " : null" is shown and
    	// the activity finishes.
    	conversationState.load(this, contactNumber, cmGroup, chatId);
        if (conversationState.getAndroidId() > 0)
        	showMessagesFragment(initializing, true, getContactDisplayName(), conversationState.getAvatar());
        else if (conversationState.getCommonGroup() > 0)
        	showMessagesFragment(initializing, true, getContactDisplayName(), conversationState.getAvatar());
        else if (conversationState.hasPhoneNumber())
        	showMessagesFragment(initializing, true, getContactDisplayName(), null);
        else if (conversationState.hasChatContact())
            showMessagesFragment(initializing, true, conversationState.getContactName(), null);
        else{
        	AppUtils.showToast(this, getString(R.string.error_invalid_phone_number) + " : " +  contactNumber, true);
        	finish();
        }
    }

    private void setActionBarTitle(String title) {
        // The title is wrapped in a white font tag and parsed as HTML, so markup characters in a
        // contact or group name are read as markup.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));    	
    }
    
    public String getContactDisplayName() {
        return conversationState.getDisplayTitle();
    }
    
    @Override
	public void onSaveInstanceState(Bundle tosave) {
		if (mediaFile != null) {
			tosave.putString("MediaFileAbsolutePath", mediaFile.getAbsolutePath());
		}
		else {
			// When no capture is pending, a fixed key and value are written instead, so this
			// method always adds an entry to the saved bundle.
			tosave.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		}
		super.onSaveInstanceState(tosave);
	}

    // ##### - XMPP EXCHANGE
    
    public void showRemoteTyping(final String threadKey) {
        // Both typing indicators hand a Runnable to runOnUiThread, so other threads can call them.
        // Passing null is how updateChatState resets them.
        runOnUiThread(new TypingIndicatorRunnable(this, threadKey));
    }

    public void showLocalTyping(final String senderJid) {
        runOnUiThread(new ReadIndicatorRunnable(this, senderJid));
    }

    /**
     * Re-attaches the XMPP connection to the fragment. For a registered contact it marks the
     * current chat inactive, both sent and remembered, and adds a ChatStateListener keyed by the
     * thread JID. Each call adds one more listener.
     */
    public void updateChatState() {
        showRemoteTyping(null);
        showLocalTyping(null);
        
        final XmppConnectionManager connectionManager = xmppConnection;
        if (connectionManager != null) {
        	if (messagesFragment != null)
        		messagesFragment.setXmppConnection(connectionManager);
        	
            // isRegistered may look the contact up again and replace it, so the getXmppJid calls
            // after it see the refreshed record.
            if (conversationState.isRegistered()) {
                XmppChat activeChat = null;
                final VoxoxChatManager chatManagerForAccount = connectionManager.getChatManager();
                if (chatManagerForAccount != null) {
                    activeChat = chatManagerForAccount.getChatFor(conversationState.getXmppJid());
                }
                if (activeChat != null) {
                    connectionManager.setChatState(activeChat, ChatState.inactive);
                    connectionManager.rememberChatState(activeChat, ChatState.inactive);
                }
                if (chatManagerForAccount != null) {
                    final String threadKey = conversationState.getJid();
                    chatManagerForAccount.addListenerForContact(conversationState.getXmppJid(),
                                                                new ChatStateListener(this, threadKey, this));
                }
            }
        }
    }
    
    /**
     * The number is stored before the service starts so it is already in place when the
     * start-complete broadcast arrives at the receiver registered next.
     */
    void startSipSession(String number) {
    	pendingNumber = number;
    	
        VoxoxApp.startSipService(this);
    	registerSipReceiver();
    }

    private void registerSipReceiver() {
        // Listens on LocalBroadcastManager, so only broadcasts sent in-process through the same
        // manager reach sipStartReceiver.
        IntentFilter intentFilter = new IntentFilter("com.csipsimple.service.SIP_START_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(sipStartReceiver, intentFilter);
        sipReceiverRegistered = true;
    }

    final void unregisterSipReceiver() {
        // The flag is cleared before unregistering, so a second call does nothing.
        if (sipReceiverRegistered) {
	        sipReceiverRegistered = false;
	        LocalBroadcastManager.getInstance(this).unregisterReceiver(sipStartReceiver);
        }
    }
    
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

    // ##### - MENU HANDLING

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not matched below fall to the superclass, which reports them unhandled so the
        // fragment's own handler, for example for delete, can take them.
        boolean menuHandled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                menuHandled = true;
                break;
            case R.id.universalMessages_call:
                // Calls use the formatted display number, and only when hasPhoneNumber holds, that
                // is, the number has at least two characters.
                if(conversationState.hasPhoneNumber() ) {
                    startSipSession(conversationState.getDisplayNumber());
                } else {
                    AppUtils.showToast(this, getString(R.string.prompt_no_contact_details), false);
                }
                menuHandled = true;
                break;
            case R.id.universalMessages_show_contact_details:
            	// Group chats open the group details screen. For other conversations, a contact
            	// with several records goes through showContactChooser, and a single contact opens
            	// its details directly.
            	if (hasContact() && conversationState.hasChatContact()) {
		        	Intent viewIntent = new Intent(this, GroupMessagingDetailsActivity.class);
		            viewIntent.putExtra("GroupId", conversationState.getChatId());
		            startActivity(viewIntent );    		
            	}
                else if (hasContact()) {    		
	                final String phone = conversationState.getContactJidValue();
	                final int commonGroup = conversationState.getCommonGroup();
	                final int androidId = conversationState.getAndroidId();
	                if (conversationState.isGroupMember()) {
	                    showContactChooser(phone, commonGroup, item.getItemId());
	                }
	                else {
	                    // Falls back to the common group as the id when there is no Android
	                    // contact. For example, androidId -1 and commonGroup 42 gives
	                    // openContactDetails(42, 42), and a value of 0 or less opens nothing.
	                    openContactDetails(androidId == -1 ? commonGroup : androidId, commonGroup);        		
	                }
	            }
	            menuHandled = true;
	            break;
            case R.id.universalMessages_add_contact:
                // Without a network only a toast is shown. With a network, nothing happens unless
                // there is a phone number to pre-fill in the system contact insert screen.
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
                if (networkAvailable)
                {
                	if (conversationState.hasPhoneNumber()) {
		                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		                intent.putExtra(ContactsContract.Intents.Insert.PHONE, conversationState.getDisplayNumber());
		                startActivity(intent);
                	}
                }
                else {
                	AppUtils.showToast(this, getResources().getString(R.string.error_network_unavailable_to_update_contacts), true);
                }
                menuHandled = true;
                break;
            case R.id.universalMessages_translate_messages:
            	// Translation applies only to non-group conversations with content. The menu item
            	// id is passed on, so the chooser's listener knows which action started it.
            	if (hasContact() && !conversationState.hasChatContact()) {
	                showContactChooser(conversationState.getContactJidValue(),
	                					                      conversationState.getCommonGroup(), item.getItemId());
            	}
            	menuHandled = true;
                break;
            case R.id.universalMessages_add_group_members:
                // Open the member picker so the user can add more members to the group.
                final Intent addMembersIntent = new Intent(this, MembersToGroupMessagingActivity.class);
                addMembersIntent.putExtra("GroupId", conversationState.getChatId());
                // The result is set before the member picker starts. It is the same intent that
                // carries the group id.
                setResult(RESULT_OK, addMembersIntent);
                startActivity(addMembersIntent);
                menuHandled = true;
                break;            	
            default:
                menuHandled = super.onOptionsItemSelected(item);
                break;
        }
        return menuHandled;
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the rich-message drawer is open, Back only closes it and resets the toggle icon.
		// The key is consumed, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        if (messagesMenu.getVisibility() == View.VISIBLE) {
	        	drawerToggle.setImageResource(R.drawable.message_open_drawer);
	            messagesMenu.setVisibility(View.GONE);   	
	            return true;
	        }
	        onBackPressed();
		}
		
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are matched to the screens that started them: 100 and 200 from
        // captureMedia, 300 and 400 from openGetContent, 500 location, 600 fax, 700 translator and
        // 900 shared contact. RESULT_CANCELED is ignored without a message in every branch.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
            	sendCapturedImage();
            } else if (resultCode != RESULT_CANCELED){
				showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");   
            }
        } else if (requestCode == 200) {
            // Code 200 comes from the video branch of captureMedia. sendGalleryImage works from
            // the mediaFile chosen there, not from the returned intent.
            if (resultCode == RESULT_OK) {
            	sendGalleryImage();
            } else if (resultCode != RESULT_CANCELED){
				showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");   
            }
        } else if (requestCode == 300) {
            if (resultCode == RESULT_OK && data!=null) {
            	sendGalleryImageResult(data);
            } else if (resultCode != RESULT_CANCELED){
				showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }        	
        } else if (requestCode == 400) {
            if (resultCode == RESULT_OK) {
    	        sendGalleryVideo(data);
            } else if (resultCode != RESULT_CANCELED){
				showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");   
            }        	
        } else if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
            	sendLocation(data);
            } else if (resultCode != RESULT_CANCELED){
				showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");	   
            }        	
        } else if (requestCode == 600) {
            if (resultCode == RESULT_OK) {
            	sendFaxFile(data);
            } else if (resultCode != RESULT_CANCELED){
				showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");   
            }        	
        } else if (requestCode == 700) {
            if (resultCode == RESULT_OK) {
            	handleTranslationResult(data);
            } else if (resultCode != RESULT_CANCELED){
            	// The translator's custom result code 1 shows the language-list error dialog. Any
            	// other failure code is ignored.
            	if (resultCode == 1)
            		AppUtils.showHtmlDialog(this, getString(R.string.title_translator), getString(R.string.error_retrieve_language_list));
            }
        } else if (requestCode == 900) {
            if (resultCode == RESULT_OK) {
                sendVcard(data);
            } else if (resultCode != RESULT_CANCELED){
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        }
    }

    void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    // **** MESSAGE HANDLING

    private void sendTextMessage() {
        // The input is cleared before sending, which also makes afterTextChanged report an active
        // chat state. Whitespace is trimmed, so "  hi " is sent as "hi", and all-blank text clears
        // the box and sends nothing.
        String message = messageInput.getText().toString().trim();
        messageInput.setText(null);

        RichMessageData richData = new RichMessageData.RichMessageDataBuilder()
                .setType(RichMessageType.NONE)
                .build();
        sendRichMessage(message, richData);
    }

    void sendRichData(RichMessageData richData) {
        // The body is the attachment's own JSON form, so it is never empty and always passes the
        // check in sendRichMessage.
        sendRichMessage(richData.toJsonString(), richData);
    }

    /**
     * Routing order: a group chat id wins, then a registered XMPP contact, then SMS. isRegistered
     * may look the contact up again, so a contact whose XMPP details arrived after load moves from
     * SMS to chat.
     */
    private void sendRichMessage(String message, RichMessageData richData) {
        if (!"".equals(message)) {
            if (conversationState.hasChatContact()) {
                sendGroupMessage(message, richData);
            } else if (conversationState.isRegistered()) {
                sendChatMessage(message, richData);
            } else {
                sendSmsMessage(message, richData);
            }
        }
    }

    private void sendSmsMessage(String message, RichMessageData richData) {
        // SMS needs a conversation with content. Without one only a toast is shown, and nothing is
        // queued.
        if (!hasContact()) {
            showPhoneUnavailable();
            return;
        }

        // The recipient is the formatted display number reduced by keepPlusAndDigits, and the
        // sender is the profile JID read in onCreate.
        final String number = PhoneNumbers.keepPlusAndDigits(conversationState.getDisplayNumber());
        SmsMessage smsMessage = new SmsMessage.SmsMessageBuilder()
        		.setDirection(Message2.Direction.OUTBOUND)
        		.setSender(userJid)
                .setRecipient(number)
                .setBody(message)
                .setAttachment(richData)
                .build2();
        
        MessagesManager.INSTANCE.processOutgoing(this, smsMessage);
    }
    
    private void sendChatMessage(String message, RichMessageData richData) {
        boolean messageSent = false;
        // getJid returns "" when there is no contact and can return null only when the contact's
        // own XMPP JID is null. Only null stops the send and shows the toast.
        final String jid = conversationState.getJid();
        if (jid != null) {
            ChatMessage2 chatMessage = new ChatMessage2.Builder()
                    .setDirection(Message2.Direction.OUTBOUND)
                    .setSender(userJid)
                    .setBody(message)
                    .setToJid(jid)
                    .setRecipient(conversationState.getDisplayNumber())
                    .setFromJid(localNumber)
                    .setAttachment(richData)
                    .buildChat();

            MessagesManager.INSTANCE.processOutgoing(this, chatMessage);
            messageSent = true;
        }
        
        if (!messageSent) {
            Toast.makeText(this, "Chat contact doesn't exist, cannot send message!", Toast.LENGTH_LONG).show();
        }
    }

    /** This function builds and sends out an group message */
    private void sendGroupMessage(String message, RichMessageData richData) {
    	// One random UUID serves as both the id inside the JSON body and the message thread, so
    	// the two always match.
    	String messageId = UUID.randomUUID().toString();
    	long timestamp = AppUtils.getCurrentTimeMillis();
    	String jsonStr = GroupMessage.buildJsonString(conversationState.getChatId(), accountId, message, richData, messageId, timestamp);

        // The cast turns the chain back into the group builder after the shared setters, so
        // setGroupId and setUserId can follow. The user id is the static accountId.
        GroupMessage2 groupMessage = ((GroupMessage2.GroupMessageBuilder) new GroupMessage2.GroupMessageBuilder()
            .setDirection(Message2.Direction.OUTBOUND)
            .setBody(jsonStr)
            .setAttachment(richData)
            .setThread(messageId))
            .setGroupId(conversationState.getChatId())
            .setUserId(accountId)
            .build();

        MessagesManager.INSTANCE.processOutgoing(this, groupMessage);
    }
    
    // **** TEXT WATCHER
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Sends "composing" while the box has text and "active" once it is empty. Nothing is sent
        // without a connection or an existing chat for this contact.
        if (xmppConnection != null) {
            final VoxoxChatManager chatManagerForAccount = xmppConnection.getChatManager();
            XmppChat activeChat = chatManagerForAccount == null ? null : chatManagerForAccount.getChatFor(conversationState.getXmppJid());

            if (activeChat != null) {
                final String editableString = editable.toString();
                if (editableString == null || editableString.length() == 0) {
                    xmppConnection.setChatState(activeChat, ChatState.active);
                } else {
                    xmppConnection.setChatState(activeChat, ChatState.composing);
                }
            }
        }        
    }


    // ##### - EVENT HANDLERS
    
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the send action from the message box is consumed. It returns true even when only
        // the select-contact prompt is shown, so the keyboard does not act on it as well.
        if (view == messageInput && actionId == EditorInfo.IME_ACTION_SEND) {
            if (!conversationState.hasContent()) {
                showSelectContactPrompt();
            } else {
                sendTextMessage();
            }
            return true;
        } else {
            return false;
        }
    }    
    
    @Override
    public void onClick(View view) {
    	int viewID = view.getId(); 
    	// The send button does nothing on an inactive group thread. Without a contact or chat id,
    	// it prompts the user to pick one first.
    	if (R.id.UniversalMessaging_send_message == viewID) {
            if (!conversationState.isZombieThread()) {
                if (!conversationState.hasContent()) {
                    showSelectContactPrompt();
                } else {
                    sendTextMessage();
                }
            }    		
    	}
    	// Open/Close rich message options
        else if (R.id.UniversalMessaging_messages_open_close_drawer == viewID) {
            if (!conversationState.isZombieThread()) {
                // Opening the drawer hides the keyboard first and needs a conversation. Closing it
                // works at any time unless the thread is inactive.
                if (messagesMenu.getVisibility() == View.VISIBLE) {
                    drawerToggle.setImageResource(R.drawable.message_open_drawer);
                    messagesMenu.setVisibility(View.GONE);
                }
                else {
                    if (!conversationState.hasContent()) {
                        showSelectContactPrompt();
                    }
                    else {
                        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);            
                        messagesMenu.setVisibility(View.VISIBLE);
                        drawerToggle.setImageResource(R.drawable.message_close_drawer);            
                    }
                }
            }
        }
        else if (R.id.UniversalMessaging_message_input == viewID) {
            // Tapping the box on an inactive thread hides the keyboard when the input method is
            // active and explains why. Otherwise the tap closes the drawer so the keyboard and
            // drawer do not show together.
            if (conversationState.isZombieThread()) {
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), /*flags*/ 0);
                }
                AppUtils.showToast(this, getString(R.string.prompt_zombie_thread), true);
            } else {
                messagesMenu.setVisibility(View.GONE);
                drawerToggle.setImageResource(R.drawable.message_open_drawer);            
            }
        }
        else if (R.id.UniversalMessaging_rich_message_capture_picture == viewID) {
            captureMedia(RichMessageType.IMAGE);
        }
        else if (R.id.UniversalMessaging_rich_message_gallery == viewID) {
            pickFromGallery();
        }
        else if (R.id.UniversalMessaging_rich_message_location == viewID) {
            // The map screen opens only when location is enabled, with the conversation title as
            // an extra. Otherwise a dialog offers to open location settings.
            if (LocationUtils.isLocationEnabled(this)) {
                Intent locationIntent = new Intent(this, MyLocationMapFragmentActivity.class);
                locationIntent.putExtra("VoxoxMyLocationMapContactDisplayTitle", conversationState.getDisplayTitle());            
                startActivityForResult(locationIntent, 500);            	
            }
            else {
                showGpsDialog();
            }
        }
        else if (R.id.UniversalMessaging_rich_message_capture_video == viewID) {
            captureMedia(RichMessageType.VIDEO);
        }
        else if (R.id.UniversalMessaging_rich_message_send_fax == viewID) {
            sendFax();
        }
        else if (R.id.UniversalMessaging_rich_message_share_contact == viewID) {
            shareContact();
        }
    }

    private void sendFax() {
        // The feature status string decides the path. FEATURE_DISABLED or FEATURE_HIDDEN shows the
        // upgrade dialog with its message, and any other value, null included, opens the fax
        // screen for result 600.
        String status = SessionManager.INSTANCE.getFeatureStatusThree(this);
        if("FEATURE_DISABLED".equals(status) || "FEATURE_HIDDEN".equals(status)) {
            UpgradePlanDialogFragment upgradeDlg = new UpgradePlanDialogFragment(SessionManager.INSTANCE.getUpgradeMessageThree(this));
            upgradeDlg.show(getSupportFragmentManager(),"UpgradeDialog");
        }
        else {
            Intent faxIntent = new Intent(this, SendFaxActivity.class);
            faxIntent.putExtra("AndroidId", conversationState.getAndroidId());
            faxIntent.putExtra("CommonGroup", conversationState.getCommonGroup());
            faxIntent.putExtra("VoxoxNumber", conversationState.getPhoneNumber());
            startActivityForResult(faxIntent, 600);
        }
    }

    private void shareContact() {
        // Load contacts activity
        Intent sendIntent = new Intent(this, SendContactActivity.class);
        // Result code 900 comes back to onActivityResult and is handled by sendVcard.
        startActivityForResult(sendIntent, 900);
    }

    void translateMessages(int androidId) {
        // When hasLimit is false, the properties are filled from the given Android id, the
        // contact's raw number and the thread JID before the translator opens. With a limit, they
        // are passed on as loaded.
        MessageTranslationProperties mtp = buildTranslationProperties();

        if (!mtp.hasLimit()) {
            mtp.setUsedTranslations(androidId);
            mtp.setOriginalLanguage(conversationState.getContactJidValue());
            mtp.setTranslationLanguage(getContactJid());
        }
        
        Intent translatorIntent = new Intent(this, TranslatorActivity.class);
        translatorIntent.putExtra("TranslatorMtpObject", mtp);
        
        startActivityForResult(translatorIntent, 700);
    }
    
    /**
     * Nothing happens for a null phone. No records translate with id -1, and one record translates
     * with that record's id whatever menu id was passed. With several, only records in this common
     * group are listed, or all of them when isMuted is true.
     */
    public void showContactChooser(final String phone, final int commonGroup, int id) {
        if (phone != null) {

            final List<Integer[]> contactRecords = conversationState.getContactRecords();

            if (contactRecords.size() == 0) {
            	translateMessages(-1);
            }
            // A single record goes straight to the translator.
            else if (contactRecords.size() == 1) {
            	translateMessages(contactRecords.get(0)[0]);
            }
            // otherwise, show a dialog for the user to select the contact.
            else {
                final List<String> itemNames = new ArrayList<String>();
                // The records listed, in the order of itemNames, so a chosen item maps to its own
                // record.
                final List<Integer[]> shownRecords = new ArrayList<Integer[]>();
            	for (int i = 0; i < contactRecords.size(); i++) {
            		Integer[] record = contactRecords.get(i);
            		// Each record is read as {android id, common group}. For example, records
            		// [7,42], [9,42] and [11,50] with commonGroup 42 list the names for 7 and 9,
            		// and choosing the second item hands record [9,42] to the listener.
            		if (commonGroup == record[1] || conversationState.isMuted()) {
            			final String contactName = ContactManager.INSTANCE.findContactNameById(record[0]);
            			itemNames.add(contactName);
            			shownRecords.add(record);
            		}
            	}
        		// Exactly one matching record skips the dialog and opens the details of the common
        		// group as the id, whatever action started the chooser.
        		if (itemNames.size() == 1) {
        			openContactDetails(commonGroup, commonGroup);
        		}
        		else { 
                    final String[] finalItemNames = itemNames.toArray(new String[itemNames.size()]);                
                    final String dialogTitle = getString(R.string.info_select_contact);
                    
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(dialogTitle);
                    
                    builder.setNegativeButton(R.string.cancel, new EmptyDialogClickListener(this));
                    builder.setItems(finalItemNames, new TranslateOrDeleteClickListener(this, id, shownRecords, commonGroup));
                    builder.create().show();
        		}
            }
        }
    }
    
    /**
     * Ids of 0 or less open nothing, so callers can pass -1 straight through.
     */
    void openContactDetails(int androidId, int commonGroup) {
        if (androidId > 0) {
            final Intent contactDetails = new Intent(this, ContactDetailsActivity.class);
            contactDetails.putExtra("AndroidId", androidId);
            contactDetails.putExtra("CommonGroup", commonGroup);
            startActivity(contactDetails);
        }
    }
    
    private MessageTranslationProperties buildTranslationProperties() {
    	final String threadKey = getContactJid();
        // Settings are looked up by the formatted phone number and the thread JID, so a chat JID
        // and its phone number pick the same record.
        return MessagesManager.INSTANCE.getTranslationProperties(conversationState.getPhoneNumber(), threadKey);    	
    }
    
    // **** USER INTERACTION RELATED HANDLERS

	private String getContactJid() {
        return conversationState.getJid();
	}

    private void showSelectContactPrompt() {
    	AppUtils.showToast(this, getString(R.string.prompt_select_user_or_phone_number), true);
    }
    
    private void showPhoneUnavailable() {
    	AppUtils.showToast(this, getString(R.string.prompt_cannot_send_message_phone_number_unavailable), true);    	
    }    
    
    private void pickFromGallery() {
        final String[] choices = {
                getString(R.string.prompt_select_photo),
                getString(R.string.prompt_select_video)
        };

        final String title = getString(R.string.prompt_from_gallery);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // The listener receives the index of the chosen item: 0 for photo, 1 for video.
        builder.setItems(choices, new MediaTypeChoiceListener(this));
        builder.create().show();    	
    }
    
    
	@TargetApi(8)
    private void captureMedia(RichMessageType richMessageType) {    	
        // Without writable external storage only a toast is shown. If createMediaFile returns
        // null, nothing happens at all.
        if (MediaStorageUtils.isExternalStorageWritable()) {
        	// Stored in the field, not a local, because the camera result arrives later in
        	// onActivityResult, possibly after the activity is recreated.
        	mediaFile = MediaStorageUtils.createMediaFile(richMessageType);

            if (mediaFile != null) {
                final Uri output = Uri.fromFile(mediaFile);
                final Intent intent;
                if (richMessageType == RichMessageType.IMAGE) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                    startActivityForResult(intent, 100);
                }
                else {
                    intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // The output file is set for video only on Honeycomb and later. On older
                    // devices the recorder picks its own location, which sendGalleryImage then
                    // looks up.
                    if(DeviceInfo.isHoneycombOrLater()) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                    }
                    // Quality 0 requests the low-quality setting. Recording is limited to 120
                    // seconds and 16777216 bytes, which is 16 MiB.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 16777216);
                    startActivityForResult(intent, 200);
                }
            }
        } else {
            AppUtils.showToast(this, getString(R.string.error_no_ext_storage_available), true);
        }
    }

    void openGetContent(RichMessageType richMessageType) {
        // Images go through a chooser; videos use a plain GET_CONTENT intent.
        Intent getContentIntent = new Intent();
        getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Photos go through a system chooser with result 300. Videos use a plain GET_CONTENT
        // intent with result 400.
        if (richMessageType == RichMessageType.IMAGE) {
            getContentIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(getContentIntent, getString(R.string.prompt_select_photo)), 300);

        } else {
            final Intent vidIntent = new Intent(Intent.ACTION_GET_CONTENT);
            vidIntent.setType("video/*");
            startActivityForResult(vidIntent, 400);
        }
    }
    
    private void sendCapturedImage() {
        if (mediaFile != null) {
        	
            // The decoded bitmap is already scaled. If decoding fails, nothing is sent.
            Bitmap imToSend = BitmapUtils2.decodeScaledBitmap(mediaFile.getAbsolutePath());
            if (imToSend == null) {
            	showToast(getString(R.string.error_media_file_not_found));
            	return;
            }
            
            // Overwrite the captured file with the scaled image.
            try {
                // The captured file is rewritten as JPEG at quality 90. A write failure is only
                // printed, and the original file and the bitmap in memory are still sent.
                FileOutputStream os = new FileOutputStream(mediaFile.getAbsolutePath());
                imToSend.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Both the full image file and the thumbnail file are attached, and the body is left
            // empty.
            File thumbFile = createThumbnail(imToSend);
            
            RichMessageData richData = new RichMessageData.RichMessageDataBuilder()
                    .setType(RichMessageType.IMAGE)
                    .setThumbnailPath(mediaFile)
                    .setFilePath(thumbFile)
                    .setBody("")
                    .build();

            sendRichData(richData);
        } else {
        	showToast(getString(R.string.error_media_file_not_found));
        }
    }
    
    private File createThumbnail(Bitmap imToSend) {
    	// Landscape and square images fit within 120x90 and portrait images within 100x133. For
    	// example, a 3000x4000 photo takes the portrait size, while 4000x4000 keeps 120x90.
    	int width = 120;
    	int height = 90;
    	if (imToSend.getHeight() > imToSend.getWidth()) {
    		width = 100;
    		height = 133;    		
    	}
    	Bitmap scaledBitmap = BitmapUtils2.scaleBitmap(imToSend, width, height, BitmapUtils2.ScaleMode.FIT);
        File thumbFile = MediaStorageUtils.createThumbnailFile(this, RichMessageType.IMAGE);
        return BitmapUtils2.saveBitmapAsJpeg(scaledBitmap, thumbFile.getAbsolutePath());   	
    }
    
    private void sendVcard(Intent data) {
        if (data == null) {
            AppUtils.showToast(this, getString(R.string.error_no_contact_selected), false);
        }
        else {

            // The "VCARD" extra is parsed as vCard XML. A missing extra shows the storage toast,
            // and any exception while parsing or building stops the send without a message.
            String path = data.getStringExtra("VCARD");
            if (path != null) {
                try {
                    VCard vc = VCardProvider.createVCardFromXML(path);
                    final byte[] avatar = vc.getAvatar();


                    File thumbFile = null;

                    // A thumbnail is made only when the card has non-empty avatar bytes. Otherwise
                    // no thumbnail file is attached.
                    if (avatar != null && avatar.length > 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        thumbFile = createThumbnail(BitmapFactory.decodeByteArray(avatar, 0, avatar.length, options));
                    }

                    String voxoxNumber = vc.getPhoneHome("TEL");
                    String mobileNumber = vc.getPhoneHome("Voxox");

                    File vcf = MediaStorageUtils.createMediaFile(RichMessageType.CONTACT);


                    // Builds a vCard 3.0 text with CRLF line ends: the first name fills N and FN,
                    // and the two numbers become TEL lines typed by the same strings used to read
                    // them.
                    StringBuffer vCard = new StringBuffer();
                        vCard.append("BEGIN:VCARD\r\n");
                        vCard.append("VERSION:3.0\r\n");
                        vCard.append("N:"+vc.getFirstName()+";" + "\r\n");
                        vCard.append("FN:"+vc.getFirstName() + "\r\n");
                        vCard.append("TEL;TYPE=TEL:" + voxoxNumber + "\r\n");
                        vCard.append("TEL;TYPE=Voxox:" + mobileNumber + "\r\n");
                        vCard.append("END:VCARD\r\n");

                    // A failed write is printed or ignored, and the attachment is still built and
                    // sent with the file path.
                    try {
                        FileOutputStream fos = new FileOutputStream(vcf);
                        fos.write(vCard.toString().getBytes());
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {

                    }
                    RichMessageData richData = new RichMessageData.RichMessageDataBuilder()
                            .setType(RichMessageType.CONTACT)
                            .setThumbnailPath(vcf)
                            .setFilePath(thumbFile)
                            .setBody(vc.getFirstName())
                            .build();
                    sendRichData(richData);

                }
                catch (Exception e) {
                }
            } else {
                AppUtils.showToast(this, getString(R.string.error_no_storage_directory_available), true);
            }
          }
    }

    /**
     * A null result returns quietly. An empty "FAX" path shows the file-not-found toast.
     */
    private void sendFaxFile(Intent data) {
        if (data == null) {
            return;
        }
        
        String faxFile = data.getStringExtra("FAX");
        if (TextUtils.isEmpty(faxFile)) {
            showToast(getString(R.string.error_media_file_not_found));
            return;            
        }       

        RichMessageData richData = new RichMessageData.RichMessageDataBuilder()
            .setType(RichMessageType.PDF)
            .setFileUrl(faxFile)
            .setThumbnailPath(new File(faxFile))
            .setBody("")
            .build();

        // The fax recipient falls back to the conversation title when the result has no
        // "FAX_NUMBER", but the fax is sent only when the conversation has a phone number.
        String faxNumber = data.getStringExtra("FAX_NUMBER");        
        if (TextUtils.isEmpty(faxNumber))
            faxNumber = getContactDisplayName();
        
        if (conversationState.hasPhoneNumber()) {
            // The sender is the session user id, not the profile JID that other message types use.
            FaxMessage message = new FaxMessage.Builder()
                .setType(Message2.MessageType.FAX)
                .setDirection(Message2.Direction.OUTBOUND)
                .setSender(SessionManager.INSTANCE.getUserId(getApplicationContext()))
                .setRecipient(faxNumber)
                .setBody("")
                .setAttachment(richData)
                .buildFax();

            MessagesManager.INSTANCE.processOutgoing(this, message);
            showToast(getString(R.string.info_fax_message_sent));
        } else {
        	showPhoneUnavailable();
        }
    }
       
    private void sendGalleryImage() {
        if (mediaFile != null) {
    		// Before Honeycomb the capture target was not passed to the recorder, so the first row
    		// of the media query becomes the file. A path containing the fixed marker string is
    		// kept as is.
    		if (!DeviceInfo.isHoneycombOrLater()) {
	    		Cursor cursor = null;
	    		try {
	    			cursor = MediaStorageUtils.queryVideos(getContentResolver());
	    			if(cursor!=null && cursor.moveToFirst()){
	    				String newImagePath  = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	    				if (newImagePath!=null && !newImagePath.contains("Voxox"))
	    					mediaFile = new File(newImagePath);
	    			}
	    		} finally {
	    			if (cursor != null) {
	    				cursor.close();
	    			}
	    		}
    		}
            
            final String imagePath = mediaFile.getAbsolutePath();
            // The path is handed to MediaScanClient together with this activity, and no message is
            // sent directly here.
            new MediaScanClient(this, this, imagePath);
        } else {
        	showToast(getString(R.string.error_media_file_not_found));
        }
    }

    private void sendGalleryImageResult(Intent data) {
    	if (data == null) {
            AppUtils.showToast(this, getString(R.string.error_no_media_file_selected), false);
        } else {
            final Uri selectedImage = data.getData();
            if (selectedImage != null) {
	            final String imagePath = MediaStorageUtils.getFilePath(this, selectedImage);
	            // Rejects paths starting with "http" as well as null, so only images that resolve
	            // to a local file are copied and sent.
	            if (imagePath != null && !imagePath.startsWith("http")) {
	    	        Bitmap imToSend = BitmapUtils2.decodeScaledBitmap(imagePath);

	                // The picked image is copied as a scaled JPEG into a new media file, so the
	                // attachment never points at the gallery's own file.
	                File file = MediaStorageUtils.createMediaFile(RichMessageType.IMAGE);
	                if (file != null) {
                        try {
                            FileOutputStream os = new FileOutputStream(file.getAbsolutePath());
                            imToSend.compress(Bitmap.CompressFormat.JPEG, 90, os);
                            os.close();
                        } catch (Exception e) { }

                        File thumbFile = createThumbnail(imToSend);

                        RichMessageData richData = new RichMessageData.RichMessageDataBuilder()
	                            .setType(RichMessageType.IMAGE)
                                .setThumbnailPath(file)
	                            .setFilePath(thumbFile)
	                            .setBody("")
	                            .build();
	                    sendRichData(richData);
	                } else {
	                		AppUtils.showToast(this, getString(R.string.error_no_storage_directory_available), true);		                    
	                }
	            } else {
                    AppUtils.showToast(this, getString(R.string.prompt_media_file_not_stored_locally_cannot_send_message), true);
	            }
            } else {
            	showToast(getString(R.string.error_media_file_not_found));
            }
        }    		
    }
    
    private void sendGalleryVideo(Intent data) {
        if (data == null) {
            AppUtils.showToast(this, getString(R.string.error_no_media_file_selected), false);
        } else {
            final Uri selectedVideo = data.getData();
            if (selectedVideo != null) {
                ContentResolver resolver = getContentResolver();
				// The thumbnail comes from the media store id of the chosen video and is saved as
				// JPEG before the file path is checked. A video with no local path still leaves
				// that thumbnail file behind.
				final int mediaID = MediaStorageUtils.getMediaIdFromUri(resolver, selectedVideo);
				Bitmap bmThumbnail = BitmapUtils2.getVideoThumbnail(resolver, mediaID);

				File thumbFile = MediaStorageUtils.createThumbnailFile(this, RichMessageType.VIDEO);
	            thumbFile = BitmapUtils2.saveBitmapAsJpeg(bmThumbnail, thumbFile.getAbsolutePath());

				final String videoPath = MediaStorageUtils.getFilePathFromUri(this, selectedVideo);
	            if (videoPath == null) {
	            	Toast.makeText(this, getString(R.string.prompt_media_file_not_stored_locally), Toast.LENGTH_LONG).show();
	            } else {
	                final RichMessageData richData = new RichMessageData.RichMessageDataBuilder()
	                        .setType(RichMessageType.VIDEO)
	                        .setThumbnailPath(new File(videoPath))
	                        .setFilePath(thumbFile)
	                        .setBody("")
	                        .build();
	                sendRichData(richData);
	            }	            
            } else {
        	    showToast(getString(R.string.error_media_file_not_found));
            }
        }    		
    }    

    private void handleTranslationResult(Intent data) {
        final MessageTranslationProperties mtp = data.getParcelableExtra("TranslatorMtpObject");
        
        // Only a successful save is reported to analytics, with the enabled flag, scope and both
        // languages.
        if (MessagesManager.INSTANCE.saveTranslationProperties(mtp) == false) {
    		AppUtils.showToast(this, getString(R.string.error_translating_message), true);        	
        }
        else {
            AnalyticsTracker.getInstance()
                    .trackTranslate(mtp.isEnabled(), mtp.getTranslationScope(), mtp.getDisplayLanguage(), mtp.getFallbackLanguage());        	
        }
    }
    
    private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed with Back, so the user must choose the settings or the
        // cancel button.
        builder.setMessage(getString(R.string.prompt_gps_status))
                   .setCancelable(false)
                   .setPositiveButton(getString(R.string.action_dialog_positive_btn), new LocationSettingsListener(this))
                   .setNegativeButton(getString(R.string.action_dialog_negative_btn), new CancelDialogListener(this));
        builder.create().show();    	
    }

    private void sendLocation(Intent data) {
        double latitude = data.getDoubleExtra("myLocationLatitude", 0);
        double longitude = data.getDoubleExtra("myLocationLongitude", 0);
        
        // Both coordinates default to 0, so a missing result reads as (0, 0) and counts as not
        // found, the same as a real fix at that exact point.
        if (latitude == 0 && longitude == 0) {
        	Toast.makeText(this, getString(R.string.error_location_not_found), Toast.LENGTH_LONG).show();
        }
        else {
            String address = data.getStringExtra("myLocationAddress");
            // A blank address is replaced by the formatted coordinates, so the attachment always
            // has address text.
            address = TextUtils.isEmpty(address) ? MyLocationMapFragmentActivity.formatCoordinates(this, latitude, longitude) : address;

            RichMessageData richData = new RichMessageData.RichMessageDataBuilder()
                    .setType(RichMessageType.LOCATION)
                    .setAddress(address)
                    .setLatitude(latitude)
                    .setLongitude(longitude)
                    .build();
            sendRichData(richData);
        }
    }
    
    private boolean hasContact() {
    	// The null check never fails for the final field. The result is hasConversation, meaning a
    	// contact number or a group chat id is set.
    	return conversationState != null && conversationState.hasConversation();
    }

    @Override
    public void onCallerIdSelected(final String name, final String number) {
        // The chosen number goes straight to a SIP session, and the name is not used.
        startSipSession(number);
    }
	
	// ##### - UNIVERSAL CONVERSATION FRAGMENT
	
    public static class MessagesFragment extends SherlockListFragment 
    									 implements LoaderManager.LoaderCallbacks<Cursor> {
    	
        /**
         * Created in onActivityCreated. setThumbnail and setXmppConnection can run before it
         * exists, so they keep their values in fields that are applied when the adapter is built.
         */
        UniversalMessagingAdapter adapter;
        private BroadcastReceiver receiver;
        /**
         * Points at the activity's own ConversationState instance, not a copy. It is bound in
         * onActivityCreated and read by the adapter, the loader and the menu.
         */
        ConversationState conversation;
        private Bitmap avatar;
    	private XmppConnectionManager connection = null;
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_universal_messages_list, container, false);
        }
		
		// ##### - EVENT HANDLERS

		@Override
	    public void onLoadFinished(Loader<Cursor> loader,
                                   Cursor data) {
	        // Loader results go straight into the adapter, which displays the new cursor.
	        swapCursor(loader, data);
	    }

		/**
         * For use by the containing activity, to set the photo.
         */
		public void setThumbnail(Bitmap bitmap) {
        	// The avatar is stored even when no adapter exists, so onActivityCreated can apply it
        	// later.
        	final UniversalMessagingAdapter adapter0 = adapter;
			avatar = bitmap;
        	if (adapter0 != null) {
        		adapter0.setContactAvatar(bitmap);
        	}
        }
		
        
        public void setXmppConnection(XmppConnectionManager xmppConnection) {
        	connection = xmppConnection;
        	if (adapter != null)
        		adapter.setConnectionManager(xmppConnection);
        }

        /**
         * Does this handle reference a real message thread?
         */
        public boolean hasHandle() {
            return conversation != null && conversation.hasConversation();
        }

        private void bindActivityHandle() {
            final UniversalMessagingActivity activity = (UniversalMessagingActivity)getActivity();
            if (activity != null) {
                // With no attached activity, the field keeps its previous value, and it may stay
                // null.
                conversation = activity.conversationState;
            }
        }

		// ##### - LIFECYCLE HANDLERS
		
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The handle is bound before the adapter and loader are created, because both read
            // conversation.
            super.onActivityCreated(savedInstanceState);

            // Make sure we've got the conversation handle.
            bindActivityHandle();            		
            
        	
            setHasOptionsMenu(true);
            this.receiver = new DatabaseUpdateReceiver(this);
            
            // The adapter first gets the conversation's avatar. Then the stored avatar field is
            // applied, which may be null if setThumbnail has not run.
            final Bitmap bnd = hasHandle() ? conversation.getAvatar() : null;
            adapter = new UniversalMessagingAdapter(getActivity(), R.layout.message_list_item, null,
                    new String[] {"body"},
                    new int[] {R.id.messageListMessageBody},
                    bnd, conversation, new ContactsCallbackAdapter(this));
        	
            adapter.setContactAvatar(avatar);
            adapter.setConnectionManager(connection);
            setListAdapter(adapter);
            // Loader 55 lives on the activity's loader manager. initLoader reuses a loader that
            // already exists with that id, and onCreateLoader builds a new one only when none
            // does.
            getListView().setOnScrollListener(new ScrollTracker(this));
            // Prepare the loader.  Either re-connect with an existing one,
            // or start a new one.
            getActivity().getSupportLoaderManager().initLoader(55, null, this);
        }

        @Override
        public void onResume() {
        	super.onResume();
        	
    		// Runs after onActivityCreated has created loader 55, so the Honeycomb path in
    		// reloadCursor can fetch it by id.
    		reloadCursor();
        	
            // The receiver is live only between onResume and onPause. It hears message and contact
            // data updates, chat-state changes and message-type filter changes.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
            filter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
            filter.addAction("XMPP Chat State Changed");
            filter.addAction("com.belrorix.voxox.internal.SessionManager.MESSAGE_TYPE_FILTERS_UPDATED");
            final LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getActivity());
            bm.registerReceiver(receiver, filter);        	
        }

        @Override
        public void onPause() {
            super.onPause();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }        
        
		@Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.universal_messages_menu, menu);
            
            // make sure nothing shows unless it should...
            menu.findItem(R.id.universalMessages_add_group_members).setVisible(false);
            menu.findItem(R.id.universalMessages_translate_messages).setVisible(false);     
            
            final Handler handler = new Handler();
            // Posted to a Handler on the current thread, so the Runnable runs after this method
            // returns and the menu is built.
            handler.post(new CallButtonSetupRunnable(this));
            
            // Now work out which options to show.
            if (conversation.hasChatContact()) {

                // A group chat with no known name hides call, translate, delete and details. A
                // named group hides call, may show add-members, and hides details when it is
                // inactive.
                if (TextUtils.isEmpty(conversation.getContactName())) {
                    menu.findItem(R.id.universalMessages_call).setVisible(false);
                    menu.findItem(R.id.universalMessages_translate_messages).setVisible(false);
                    menu.findItem(R.id.universalMessages_delete_messages).setVisible(false);
                    menu.findItem(R.id.universalMessages_show_contact_details).setVisible(false);
                } else {
                    menu.findItem(R.id.universalMessages_call).setVisible(false);
                    if (conversation.canAddGroupMembers()) {
                        menu.findItem(R.id.universalMessages_add_group_members).setVisible(true);
                    }
                    if (conversation.isZombieThread()) {
                        menu.findItem(R.id.universalMessages_show_contact_details).setVisible(false);
                    }   
                }
            }
            else if (conversation.getAndroidId() <= 0) {
                // A non-group conversation with no Android contact hides details. On Honeycomb and
                // later it offers add-contact.
                menu.findItem(R.id.universalMessages_show_contact_details).setVisible(false);            	
                
                if(DeviceInfo.isHoneycombOrLater()) {
                    menu.findItem(R.id.universalMessages_add_contact).setVisible(true);
                }
            }            
        }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean menuHandled;
            switch(item.getItemId()) {
                case android.R.id.home:
                // Home and id 0 are left unhandled. Every other item not listed is reported
                // handled, so the activity's handlers run before this.
                case 0: menuHandled = false; break;
                case R.id.universalMessages_delete_messages: 
                	// Deletion waits for the dialog's positive button. The confirm listener gets
                	// both this fragment and its activity.
                	AlertDialog.Builder builder1 = new AlertDialog.Builder(this.getActivity());
                	builder1.setMessage(getActivity().getString(R.string.prompt_messages_thread_delete_confirm));                	
                	builder1.setNegativeButton(getActivity().getString(R.string.action_cancel), new DismissClickListener(this));                	
                	builder1.setPositiveButton(getActivity().getString(R.string.action_ok), 
                			                   new ConfirmDeleteClickListener(this, getActivity()));
                	builder1.create().show();
                	menuHandled = true; 
                	break;
                default:
                	menuHandled = true;
                	break;
            }
            return menuHandled;
        }
        
		final void reloadCursor() {
        	final SherlockFragmentActivity activity = getSherlockActivity();
            if (activity != null) {
                // Honeycomb and later force a new load on the existing loader. Older versions
                // restart loader 55 with this fragment as its callbacks.
                if(DeviceInfo.isHoneycombOrLater()) {
                    activity.getSupportLoaderManager().getLoader(55).forceLoad();
                }
                else {
                    activity.getSupportLoaderManager().restartLoader(55, null, this);
                }
            }
		}
        
		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}	
		
        
		/* BEGIN LOADER */
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new MessagesLoader(getActivity(), conversation);
		}

		public void swapCursor(Loader<Cursor> loader, Cursor cursor) {
			adapter.swapCursor(cursor);
		}
		
		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
	        // A null cursor makes the adapter stop using the cursor the loader is about to
	        // release.
	        adapter.swapCursor(null);		
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void invalidateMenu() {
			final SherlockFragmentActivity activity = getSherlockActivity();
			// Works only on Honeycomb and later. It rebuilds the options menu and re-sets the
			// title from the current conversation.
			if (activity != null && DeviceInfo.isHoneycombOrLater()) {
	    		activity.invalidateOptionsMenu();
	    		((UniversalMessagingActivity)activity).setActionBarTitle(conversation.getDisplayTitle());
			}    			
		}
		
        /**
         * Obtain the raw set of messages data.
         */
        public static final class MessagesLoader extends AsyncCursorLoader {
            private final ConversationState conversation;

            public MessagesLoader(Context context, ConversationState conversation) {
                super(context);

                this.conversation = conversation;
            }

            @Override
            public Cursor loadCursor() {
                // Returns null when there is no conversation. Otherwise the choice of cursor is
                // left to ConversationState.getMessagesCursor.
                return conversation != null ? conversation.getMessagesCursor() : null;
            }
        }
    }
    
    
    /**
     * Holds what identifies one conversation: the looked-up phone contact, the group chat id and a
     * context. Several getters return -1, "" or null when the contact is null, and isRegistered
     * can replace the contact with a fresh lookup.
     */
    public static class ConversationState {

        private Context context;
        private PhoneNumber contact;
        private String chatId;

        public void load(Context context, String contactNumber, int cmGroup, String chatId) {
            this.context = context;
            this.chatId = chatId;
            
            // A null number leaves contact unset, so a chat-id-only conversation has no contact. A
            // contact without valid XMPP starts a ContactListTask to fetch newer contact details.
            if (contactNumber != null) {
                    contact = ContactManager.INSTANCE.findContact(contactNumber, cmGroup);
                    // before going ahead, if the JID might be blank, look up the updated contact
                    // information quick.
                    if (contact != null && !contact.hasValidXmpp()) {
                        new ContactListTask(this.context, contactNumber).execute();            	
                    }
            }
            // Loading always re-marks this thread as active in ContactManager, even when no
            // contact is found.
            bindContactRecords();
        }
        
        public void refresh() {        	
            if (contact != null) {
                contact = ContactManager.INSTANCE.findContact(contact.getDisplayNumber(), contact.getCmGroup());
            }
        }
        
        // Does this name/JID/native ID pack reference an existing thread?
        public boolean hasConversation() {
            return hasContent();
        }
        
        /**
         * Do we have the information we need to open a thread?
         */
        public boolean hasContent() {
            // && binds tighter than ||, so this reads as (contact with a number) or (a chat id).
            // For example, a chat id alone is enough.
            return contact != null && contact.getNumber() != null || chatId != null;
        }

        public boolean hasChatContact() {
            return chatId != null;
        }
        
        /**
         * Tells the contact manager which thread is active.
         */
        public void bindContactRecords() {        	
            ContactManager.INSTANCE.setActiveCall(getAndroidId(), getPhoneNumber(), getChatId());
        }

        public boolean hasPhoneNumber() {
            // Needs at least two characters. "5" fails and "55" passes.
            return contact != null && contact.getNumber() != null && contact.getNumber().length() > 1;
        }

        public String getPhoneNumber() {
            return contact != null ? PhoneNumbers.formatPhone(contact.getNumber()) : null;
        }

        public String getDisplayNumber() {
            return contact != null ? PhoneNumbers.formatPhone(contact.getDisplayNumber()) : null;
        }               

        public String getChatId() {
        	return chatId;
        }

        public String getContactName() {
            // An unknown group id gives "", so titles and menu checks treat it as unnamed.
            GroupInfo group = DatabaseManager.INSTANCE.getGroupById(chatId);
            return group != null ? group.getName() : "";
        }

        public boolean isZombieThread() {
            if (hasChatContact()) {
                GroupInfo groupInfo = DatabaseManager.INSTANCE.getGroupById(chatId);
                // Only a known group that reports itself inactive counts. An unknown group id or a
                // non-group conversation returns false.
                return groupInfo != null ? groupInfo.isInactive() : false;
            }
            return false;
        }
        
        public int getAndroidId() {
            // -1 marks a missing contact. Callers test > 0, so 0 is also treated as absent.
            return contact != null ? contact.getAndroidId() : -1;
        }

        public int getCommonGroup() {
            return contact != null ? contact.getCmGroup() : -1;
        }

        public Bitmap getAvatar() {
            return contact != null ? contact.getPhotoBitmap(context) : null;
        }

        public boolean isGroupMember() {
            return contact == null ? false : contact.hasMultipleContacts();
        }

        private List<Integer[]> getContactRecords() {
            // Each entry is read as {android id, common group} by showContactChooser. No contact
            // gives an empty list, so that method translates with id -1.
            return contact == null ? new ArrayList<Integer[]>() : contact.getContacts();
        }
        
        private String resolveDisplayName() {
            String name;
            
            if (contact != null) {
                name = contact.getDisplayName(context);
                String displayNo = contact.getDisplayNumber();
                // When the contact has no name, the display name equals its raw number and is
                // replaced with the formatted number.
                if (displayNo.equals(name)) {
                    name = PhoneNumbers.formatPhone(displayNo);
                }
            } else {
                name = "";
            }
            
            return name;
        }
        
        public String getDisplayTitle() {
        	// Group chats use the group name, contacts their resolved name, and the result is ""
        	// with neither.
        	return hasChatContact() ? getContactName()
        							       : contact != null ? resolveDisplayName() : "";
        }

        public String getContactJidValue() {
        	return contact != null ?  contact.getNumber() : "";
        }
        
        public boolean isRegistered() {
            // A failed check looks the contact up again by display number and group. That replaces
            // the stored contact for every later getter and may set it to null.
            boolean apparentlyRegistered = contact != null && contact.hasValidXmpp();
            if (!apparentlyRegistered && contact != null) {
                // Look the contact up again in case its XMPP details have arrived since.
                if (contact.getNumber() != null) {
                    contact = ContactManager.INSTANCE.findContact(contact.getDisplayNumber(), contact.getCmGroup());
                }
                apparentlyRegistered = contact != null && contact.hasValidXmpp();
            }
            return apparentlyRegistered;
        }
        
        public boolean isMuted() {
            return contact != null ? contact.isVoxox() : false;
        }

        public String getJid() {
            String threadKey = "";
            if (contact != null) {
                threadKey = contact.getXmppJid();
                // When a non-default IM host is configured, the node of the contact's JID is kept
                // and paired with the fixed host string. Otherwise the contact's JID is returned
                // unchanged.
                if (!ServerConfig.isImHostDefault()) {
                    String jidAddr = JidUtils.getNode(threadKey);
                    jidAddr = JidUtils.toJid(jidAddr, "im-host.example");
                    threadKey = jidAddr;
                } // otherwise, leave it alone.
            }
            return threadKey;
        }

        public XmppContact getXmppJid() {
            XmppContact xc = null;
            // Returns null unless registered. Every call runs isRegistered and can trigger a fresh
            // contact lookup.
            if (isRegistered()) {
                xc = new XmppContact(getJid());
            }
            return xc;
        }

        public Cursor getMessagesCursor() {
            final Cursor cursor;
            // Priority: a contact with an Android id or common group reads its group's messages,
            // then a phone number, then the group chat. Either id being > 0 implies a non-null
            // contact, so contact.getCmGroup() is reached only with a contact.
            if (getAndroidId() > 0 || getCommonGroup() > 0) {
                cursor = MessagesManager.INSTANCE.getContactGroupMessages(contact.getCmGroup(), context);
            }
            else if (hasPhoneNumber()) {
                cursor = MessagesManager.INSTANCE.getContactMessages(getPhoneNumber(), context);
            }
            else if (hasChatContact()){
                cursor = MessagesManager.INSTANCE.getGroupMessages(chatId, context);
            }
            else {
                cursor = null;
            }
            
            if (cursor != null) {
                return cursor;
            }
            else {
                return null;            	
            }
        }

        public void handleMessageType(Message2.MessageType messageType) {
            // Voicemail messages are checked against ContactManager's current call info. Every
            // other type goes to startSipCall.
            if(Message2.MessageType.VOICEMAIL == messageType) {
                cancelVoicemailIfMatch(ContactManager.INSTANCE.getCallInfoId(), ContactManager.INSTANCE.getCallInfoValue());
            } else {
                startSipCall();
            }
        }

        private void startSipCall() {
            // Only creates a NotificationHelper and refreshes the inbox.
            NotificationHelper notificationHelper = new NotificationHelper();
            notificationHelper.refreshInbox();
        }

        private void cancelVoicemailIfMatch(int androidId, String phoneNumber) {
            // Matches by Android id when both are positive. Otherwise it compares the
            // getLast10Digits results of the two numbers and cancels only when they are equal.
            if(getAndroidId() > 0 && getAndroidId() == androidId) {
                new NotificationHelper().cancelVoicemailNotification();
            } else if(phoneNumber != null && getPhoneNumber() != null &&
                    PhoneNumbers.getLast10Digits(getPhoneNumber()).equals(PhoneNumbers.getLast10Digits(phoneNumber))) {
                new NotificationHelper().cancelVoicemailNotification();
            }
        }

        public boolean canAddGroupMembers() {
            // Requires a conversation and a non-empty chat id. The status check uses the static
            // accountId that onCreate parsed from the profile.
            return hasConversation() && !TextUtils.isEmpty(chatId) 
                                            ? AccountManager.INSTANCE.isStatusCurrent(chatId, accountId)
                                            : false;
        }
    }
}
