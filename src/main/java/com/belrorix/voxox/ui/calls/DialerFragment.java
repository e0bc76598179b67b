/*
 * Runs the keypad screen: dialpad keys and hardware keys reach the DigitsEditText as synthetic
 * key-down events. After each key, updateCallOptions looks the digits up in ContactManager to
 * choose between the free-call and call-rate labels and to show or hide the add-contact menu item.
 * The field normally begins with the current country's dialing code. loadDefaultCountry restores
 * it, while the country picker, pasted numbers and the contact picker replace it, and onResume
 * uses the contactPicked, countryPicked and callPlaced flags to decide whether to reset it. A call
 * either goes through ProgressPresenter in second-call mode, or stores the number in
 * pendingNumber, starts the SIP service and listens for its start broadcast until onPause. Small
 * listener classes keep a reference to this fragment and work on its package-private fields.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.csipsimple.api.ISipService;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.receivers.OutgoingCallReceiver;
import com.belrorix.voxox.ui.OnTabSelectionListener;
import com.belrorix.voxox.ui.contacts.CallerIdDialogFragment;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.ProgressPresenter;
import com.belrorix.voxox.utils.sip.CountryCodeList;
import com.belrorix.voxox.utils.sip.DialerCallBar;
import com.belrorix.voxox.utils.sip.DialerLayout;
import com.belrorix.voxox.utils.sip.Dialpad;
import com.belrorix.voxox.utils.sip.DialpadFeedback;
import com.belrorix.voxox.utils.sip.DigitsEditText;
import com.voicepass.R;

import java.text.DecimalFormat;

public class DialerFragment extends SherlockFragment implements TextWatcher, View.OnClickListener, View.OnKeyListener, View.OnLongClickListener, OnTabSelectionListener,
        CallerIdDialogFragment.OnCallerIdSelectedListener, DialerCallBar.DialActionListener, Dialpad.DialpadKeyListener {

    /**
     * Two fixed decimals with at least one integer digit, for example 3.5 becomes "3.50" and .5
     * becomes "0.50".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("#0.00");
    /**
     * Package-private so the copy, paste and long-click listeners can read and write these views
     * directly.
     */
    TextView freeCallText;
    TextView countryRateText;
    DigitsEditText digitsText;
    /**
     * onPause treats a non-null value as a live binding, unbinds sipConnection and sets it back to
     * null.
     */
    ISipService sipService;
    /**
     * Static, and read directly by DialerSipStartReceiver and DialerServiceConnection, so the number
     * survives until the service has started. It also outlives this fragment instance.
     */
    static String pendingNumber;
    String countryIso;
    /**
     * isDialingCodeOnly calls equals on this field, so it must be set, normally by
     * loadDefaultCountry, before a delete is handled.
     */
    String dialingCode;
    /**
     * Lets unregisterSipReceiver run any number of times without unregistering twice.
     */
    boolean receiverRegistered;
    DialerCallBar callBar;
    private TextView creditText;
    private DialpadFeedback dialerHelper;
    private Button callButton;
    private MenuItem addContactItem;
    private CountryCodeList phoneFormatter;
    private ImageButton deleteButton;
    private DialerLayout topDigitLayout;
    private Dialpad dialpad;

    private boolean forceNoList;
    /**
     * contactPicked and countryPicked are set in onActivityResult, which runs before onResume, so
     * the next onResume keeps the picked digits instead of resetting them.
     */
    private boolean contactPicked;
    private boolean countryPicked;
    /**
     * Set when a call starts so that the following onResume leaves the dialed number in place
     * once.
     */
    private boolean callPlaced;
    private boolean longNumber;

    /**
     * Compared against the digit count after PhoneNumbers.digitsOnly. A six-digit entry hides the
     * add-contact item, seven or more triggers a contact lookup.
     */
    private final int minNumberLength = 7;
    private final int addContactRequest = 1000;
    /**
     * Request code for the country picker result checked in onActivityResult. The contact search
     * uses the literal 999 instead.
     */
    private final int countryRequest = 100;
    /**
     * Only these two keys get a long-press listener. Long-pressing 0 enters "+".
     */
    private final int[] dialButtonIds = {R.id.button0, R.id.button1};

    /**
     * Chooses which label sits above the digits. None hides both labels.
     */
    enum CallDisplayMode {None, FreeVoiceCall, CountryCallRate}

    /**
     * Filled by CopyNumberClickListener and read back by PasteNumberClickListener, so a paste
     * restores the label mode and country text seen at copy time.
     */
    class DialerState {
        public CallDisplayMode mode = CallDisplayMode.None;
        public String number;
        public String countryName;
    }

    DialerState dialerState = new DialerState();
    String lastLongPressNumber = "";

    /**
     * Registered only from startSipService, through registerSipReceiver.
     */
    private final BroadcastReceiver sipStartReceiver = new DialerSipStartReceiver(this);

    final ServiceConnection sipConnection = new DialerServiceConnection(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceNoList = false;
        // onCreate runs after onAttach, so the activity's action bar is reachable here.
        updateTitle();
    }

    /**
     * Called from onCreate, onCreateView and onCreateOptionsMenu, so the keypad title is set again
     * at each of those steps.
     */
    private void updateTitle() {
        getSherlockActivity().getSupportActionBar().setTitle(getResources().getString(R.string.info_title_keypad));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // callBar must be found before setupListeners, because setupListeners calls
        // afterTextChanged, which enables or disables the call bar.
        View parent = inflater.inflate(R.layout.dialer_digit, container, false);
        phoneFormatter = new CountryCodeList(getResources().getXml(R.xml.phoneformats));
        setHasOptionsMenu(true);
        digitsText = (DigitsEditText) parent.findViewById(R.id.digitsText);
        dialpad = (Dialpad) parent.findViewById(R.id.dialPad);
        callBar = (DialerCallBar) parent.findViewById(R.id.dialerCallBar);
        topDigitLayout = (DialerLayout) parent.findViewById(R.id.top_digit_dialer);
        creditText = (TextView) parent.findViewById(R.id.text_accountCredit);
        digitsText.setOnEditorActionListener(editorActionListener);
        deleteButton = (ImageButton) parent.findViewById(R.id.Dialer_delete);
        freeCallText = (TextView) parent.findViewById(R.id.Dialer_free_voxox_call_text);
        countryRateText = (TextView) parent.findViewById(R.id.Dialer_country_callrate_text);
        callButton = (Button) parent.findViewById(R.id.DialFragment_action_call);
        topDigitLayout.setForceNoList(forceNoList);
        dialpad.setOnDialKeyListener(this);
        callBar.setOnDialActionListener(this);
        callBar.setBalanceDisplay(priceFormat.format(SessionManager.INSTANCE.getExtendVersion(getActivity())));
        showCredit(priceFormat.format(SessionManager.INSTANCE.getExtendVersion(getActivity())));
        // The formatting watcher inserts spaces as the user types, which is why isDialingCodeOnly
        // strips spaces before it compares.
        digitsText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        DialpadLongClickListener dialpadLongClick = new DialpadLongClickListener(this);
        digitsText.setOnLongClickListener(dialpadLongClick);
        setupListeners(parent);
        parent.setOnKeyListener(this);
        countryRateText.setOnClickListener(countryClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        callButton.setOnClickListener(callClickListener);
        callButton.setOnLongClickListener(callLongClickListener);
        updateTitle();
        return parent;
    }

    private void showCredit(String version) {
        // Produces the info_credit string followed by the amount, for example "<info_credit>
        // $3.50".
        creditText.setText(getResources().getString(R.string.info_credit) + " $" + version);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The feedback helper is created once and kept if the fragment is detached and attached
        // again.
        if (dialerHelper == null) {
            dialerHelper = new DialpadFeedback(getActivity(), false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        new Intent("com.csipsimple.service.SipService").setPackage(getActivity().getPackageName());
        if (callBar != null) {
            callBar.setBalanceDisplay(priceFormat.format(SessionManager.INSTANCE.getExtendVersion(getActivity())));
            showCredit(priceFormat.format(SessionManager.INSTANCE.getExtendVersion(getActivity())));
        }
        // Coming back from a picker keeps the picked digits, and the flags are only cleared at the
        // end of this method. After a call, the first resume keeps the dialed number. Every other
        // resume resets the field to the default country and then applies any tel: intent.
        if (!contactPicked && !countryPicked) {
            if (callPlaced) {
                callPlaced = false;
            } else {
                // Both branches end in loadDefaultCountry, which clears the field and writes the
                // dialing code back in.
                if (TextUtils.isEmpty(countryIso)) {
                    digitsText.setText("");
                    loadDefaultCountry();
                } else
                    loadDefaultCountry();
            }
            handleDialIntent();
        }
        if (contactPicked) {
            contactPicked = false;
        }
        if (countryPicked) {
            countryPicked = false;
        }
    }

    /**
     * Leaves the field holding just the saved prefix, for example "+1". Setting the text fires the
     * text watchers, which enable the call bar.
     */
    private void loadDefaultCountry() {
        dialingCode = SessionManager.INSTANCE.getCountryPrefix(getActivity());
        countryIso = SessionManager.INSTANCE.getSavedCountryCode(getActivity());
        digitsText.setText("");
        digitsText.append(dialingCode);
        applyCountry(countryIso);
    }

    private void applyCountry(String countryCode) {
        // Country codes are looked up in lower case in the phoneformats table, and the label reads
        // as dialing code, a space and the country name.
        CountryCodeList.Country lookupCountry = phoneFormatter.getCountry(countryCode.toLowerCase());
        setCountryRateText(lookupCountry.getDialingCode() + " " + lookupCountry.getCountryName());
        setDisplayMode(CallDisplayMode.CountryCallRate);
        dialerHelper.start2();
    }

    final void setCountryRateText(String country){
        // An empty label also drops the arrow drawable, so no tappable arrow is shown without a
        // country.
        if (!TextUtils.isEmpty(country)) {
            countryRateText.setText(country);
            Drawable image = getResources().getDrawable(R.drawable.keypad_country_arrow);
            countryRateText.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
        } else {
            countryRateText.setText("");
            countryRateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes in onPause what onResume and onDial set up: the dialpad feedback, the
        // start-complete receiver and the service binding.
        dialerHelper.stop();
        unregisterSipReceiver();
        if (sipService != null) {
            try {
                // Any exception from unbindService is swallowed so that onPause carries on and
                // still clears sipService.
                getActivity().unbindService(sipConnection);
            } catch (Exception re) {
            }
            sipService = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop also runs while a picker activity is on top. The picker's result then replaces
        // the field in onActivityResult, and the flags stop onResume from resetting it again.
        loadDefaultCountry();
    }

    /**
     * Missing ids are skipped. Long-press buttons call back to onLongClick and the others to
     * onClick.
     */
    private void bindButton(View parent, int id, boolean longClick) {
        ImageButton button = (ImageButton) parent.findViewById(id);
        if (button != null) {
            if (longClick) {
                button.setOnLongClickListener(this);
            } else {
                button.setOnClickListener(this);
            }
        }
    }

    private void setupListeners(View parent) {
        for (int id : dialButtonIds) {
            bindButton(parent, id, true);
        }
        digitsText.setOnClickListener(this);
        // DialerKeyListener limits typed input to dialable characters, and the synthetic events
        // from sendKey go through it too.
        digitsText.setKeyListener(DialerKeyListener.getInstance());
        digitsText.addTextChangedListener(this);
        digitsText.setCursorVisible(false);
        // Runs the text handler once by hand so the call bar's enabled state matches the starting
        // text.
        afterTextChanged(digitsText.getText());
    }

    /**
     * Only a key-down event is sent, through the field's own onKeyDown, so the character goes in
     * at the cursor just like a hardware key. updateCallState then refreshes the labels and the
     * menu.
     */
    private void sendKey(int keyCode) {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitsText.onKeyDown(keyCode, keyEvent);
        updateCallState();
    }

    final void updateCallState() {
        if (digitsText != null) {
            String number = digitsText.getText().toString().trim();
            PhoneNumbers.digitsOnly(number);
            updateCallOptions();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the field only shows the cursor, and only when there is text to place it in.
        if (view.getId() == digitsText.getId()) {
            if (digitsText.length() != 0) {
                digitsText.setCursorVisible(true);
            }
            return;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        final int id = view.getId();
        // A long press on 0 vibrates and enters "+" and consumes the press. A long press on 1 is
        // consumed only when the field is empty, and every other case returns false so normal
        // handling goes on.
        if (id == R.id.button0) {
            dialerHelper.vibrateBriefly();
            sendKey(KeyEvent.KEYCODE_PLUS);
            return true;
        }
        if (id == R.id.button1) {
            if (digitsText.length() == 0)
                return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The call bar is enabled exactly when the field has text. Emptying the field also hides
        // the cursor again.
        boolean hasText = digitsText.length() != 0;
        callBar.setEnabled(hasText);
        if (!hasText) {
            digitsText.setCursorVisible(false);
        }
    }

    final View.OnClickListener callClickListener = new CallButtonClickListener(this);

    final View.OnLongClickListener callLongClickListener = new AddContactLongClickListener(this);

    final View.OnClickListener deleteClickListener = new CallBarClickListener(this);

    @Override
    public void onDialKey(int keyCode, int tone) {
        // Plays the DTMF tone before the digit goes into the field.
        dialerHelper.playDtmf(tone);
        sendKey(keyCode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        afterTextChanged(digitsText.getText());
    }

    @Override
    public boolean onDial() {
        // With nothing beyond the dialing code, for example "+1" when the default code is "+1", a
        // stored pendingNumber is put back in the field for redial and false is returned. A
        // dialable number always returns true, whichever path places the call.
        if (!hasDialableNumber()) {
            if (!TextUtils.isEmpty(pendingNumber)) {
                digitsText.setText(pendingNumber);
                return false;
            }
        } else {
            String number = digitsText.getText().toString();

            // Second-call mode hands the number to ProgressPresenter instead of the SIP path, and
            // does not set callPlaced.
            if (SessionManager.INSTANCE.isSecondCallModeSelected(getActivity())) {
                new ProgressPresenter(getActivity(), number).execute();
            } else {
                AnalyticsTracker.getInstance().startCall(false, number, AnalyticsTracker.CallSource.KEYPAD);
                callPlaced = true;
                startSipService(number);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDelete() {
        // Stops single deletes at the dialing code, so "+44" can't be shortened one character at a
        // time.
        if (!isDialingCodeOnly()) {
            sendKey(KeyEvent.KEYCODE_DEL);
        }
    }

    @Override
    public void onDeleteLongPress() {
        // Unlike onDelete, this clears the whole field, dialing code included.
        Editable digits = digitsText.getText();
        digits.clear();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every key the root view receives is forwarded to the digits field as a key-down event.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        return digitsText.onKeyDown(keyCode, keyEvent);
    }

    private void startSipService(String number) {
        // pendingNumber is stored even when the fragment is detached. The service start and the
        // receiver need an attached activity.
        pendingNumber = number;
        FragmentActivity activity = getActivity();
        if (activity != null && !isDetached()) {
            VoxoxApp.startSipService(activity);
            registerSipReceiver();
        }
    }

    private void registerSipReceiver() {
        // Listens through LocalBroadcastManager, so only broadcasts sent inside this app's process
        // arrive.
        IntentFilter intentFilter = new IntentFilter("com.csipsimple.service.SIP_START_COMPLETE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sipStartReceiver, intentFilter);
        receiverRegistered = true;
    }

    final void unregisterSipReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sipStartReceiver);
        }
    }

    /**
     * Returns true when call options apply: at least seven digits and not a Voxox contact.
     * updateCallState discards the result and uses only the side effects. The rate label is shown
     * first and may be swapped for the free-call label. A number matching neither an Android
     * contact nor a Voxox user (both ids 0) shows the add-contact item.
     */
    private boolean updateCallOptions() {
        boolean showOptions = false;
        if (digitsText != null) {
            String number = PhoneNumbers.digitsOnly(digitsText.getText().toString().trim());
            setDisplayMode(CallDisplayMode.CountryCallRate);
            if (number.length() >= minNumberLength) {
                longNumber = true;
                showOptions = true;
                // Passes -1 as the second argument when looking up the digit-only number.
                PhoneNumber contact = ContactManager.INSTANCE.findContact(number, -1);
                if (contact.getAndroidId() == 0 && contact.getVoxoxUserId() == 0) {
                    if (addContactItem != null) {
                        addContactItem.setVisible(true);
                    }
                } else {
                    if (addContactItem != null) {
                        addContactItem.setVisible(false);
                    }
                    if (contact.isVoxox()) {
                        setDisplayMode(CallDisplayMode.FreeVoiceCall);
                        showOptions = false;
                    }
                }
            } else {
                longNumber = false;
                // An empty field is refilled with the default dialing code.
                if (number.length() == 0) {
                    loadDefaultCountry();
                }
                if (addContactItem != null) {
                    addContactItem.setVisible(false);
                }
            }
        }
        return showOptions;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        updateTitle();
        inflater.inflate(R.menu.dialpad_actionbar, menu);
        // Assumes the add-contact action is the first item in dialpad_actionbar. It stays null
        // until the menu exists, which is why updateCallOptions checks it first.
        addContactItem = menu.getItem(0);
        addContactItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItem = item.getItemId();
        if (menuItem == R.id.options_select_contact_dialpad) {
            contactPicked = false;
            startActivityForResult(new Intent(getActivity(), SearchContactsActivity.class), 999);
        } else if (menuItem == R.id.options_add_contact_dialpad) {
            countryPicked = false;
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            // Passes the field text, dialing code and formatting spaces included, to the system
            // contact insert screen.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, digitsText.getText().toString());
            startActivityForResult(intent, addContactRequest);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * A field holding only the default code, for example "+1" with default "+1", counts as not
     * dialable. So does an empty field. "+1 555" counts as dialable.
     */
    private boolean hasDialableNumber() {
        boolean hasNonDialingCodeNumber = true;
        String defaultCode = SessionManager.INSTANCE.getFormattedCountryCode(getActivity());
        String number = digitsText.getText().toString();
        if (number == null || number.length() == 0) {
            hasNonDialingCodeNumber = false;
        } else if (defaultCode != null && number.startsWith(defaultCode)) {
            number = number.substring(defaultCode.length());
            if (number.length() <= 0) {
                hasNonDialingCodeNumber = false;
            }
        }
        return hasNonDialingCodeNumber;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 999 is the contact search started from the options menu. Its result replaces the
        // field and sets contactPicked so onResume keeps it.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.hasExtra("phoneNumber")) {
                contactPicked = true;
                String number = intent.getStringExtra("phoneNumber");
                boolean isVoxox = intent.getBooleanExtra("isVoxoxNumber", false);
                digitsText.setText("");
                digitsText.append(number);
                // Only the free-call case sets the label here. Without a key press,
                // updateCallOptions does not run for the picked number.
                if (isVoxox) {
                    setDisplayMode(CallDisplayMode.FreeVoiceCall);
                }
            }
        } else if (countryRequest == requestCode && resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                return;
            }
            this.countryPicked = true;
            this.countryIso = intent.getStringExtra("SELECTED_COUNTRY");
            this.dialingCode = intent.getStringExtra("SELECTED_DIALING_CODE");
            String countryName = intent.getStringExtra("SELECTED_COUNTRY_NAME");
            // The picked country is saved as the new default, so later calls to loadDefaultCountry
            // start from it.
            SessionManager.INSTANCE.saveCountryCode(this.countryIso, getActivity().getApplicationContext());
            digitsText.setText("");
            digitsText.append(this.dialingCode);
            setCountryRateText(dialingCode + " " + countryName);
            setDisplayMode(CallDisplayMode.CountryCallRate);
            dialerHelper.start2();
        }
    }

    /**
     * At most one of the two labels is visible after each call.
     */
    void setDisplayMode(CallDisplayMode mode) {
        switch (mode) {
            case None: {
                freeCallText.setVisibility(View.GONE);
                countryRateText.setVisibility(View.GONE);
                break;
            }
            case FreeVoiceCall: {
                freeCallText.setVisibility(View.VISIBLE);
                countryRateText.setVisibility(View.GONE);
                break;
            }
            case CountryCallRate: {
                freeCallText.setVisibility(View.GONE);
                countryRateText.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void setTabSelected(SherlockFragmentActivity activity, boolean selected) {
        // Only sets the title when the tab becomes selected and the fragment is attached.
        // Deselecting leaves it unchanged.
        if (activity != null && isAdded()) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (selected) {
                actionBar.setTitle(getResources().getString(R.string.info_title_keypad));
            }
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new EditorActionListener(this);

    final View.OnClickListener countryClickListener = new CountryPickerClickListener(this);

    final void showContactDialog(String number) {
        new CallerIdDialogFragment(number, 1, this).show(getFragmentManager(), DialerFragment.class.getSimpleName());
    }

    final boolean isDialingCodeOnly() {
        // Spaces from the formatting watcher are removed before comparing. Text "+44" with
        // dialingCode "+44" counts as the code alone.
        return dialingCode.equals(digitsText.getText().toString().replace(" ", ""));
    }

    @Override
    public void onCallerIdSelected(String callerId, String number) {
        // Goes straight to startSipService, without onDial's checks, analytics or the callPlaced
        // flag. The chosen callerId is not used.
        startSipService(number);
    }

    final void applyFormattedNumber(String number) {
        CountryCodeList countryList = new CountryCodeList(getResources().getXml(R.xml.phoneformats));
        // Finds the country from a dialing-code string such as "+44", saves it as the default, and
        // resets the field to that code with a matching rate label.
        CountryCodeList.Country lookupCountry = countryList.findByDialingCode(number);
        this.countryIso = lookupCountry.getCountryCode();
        SessionManager.INSTANCE.saveCountryCode(countryIso, getActivity().getApplicationContext());
        this.dialingCode = lookupCountry.getDialingCode();
        String countryName = lookupCountry.getCountryName();
        digitsText.setText("");
        digitsText.append(dialingCode);
        setCountryRateText(dialingCode+" "+countryName);
        setDisplayMode(CallDisplayMode.CountryCallRate);
    }

    private void handleDialIntent() {
        Intent intent = getActivity().getIntent();

        // Only tel: URIs are handled. The scheme-specific part is the raw number, which is
        // formatted before it goes into the field.
        if (intent != null && "tel".equals(intent.getScheme())) {
            Uri data = intent.getData();
            String number = data.getSchemeSpecificPart();
            if (Intent.ACTION_CALL.equals(intent.getAction()) || Intent.ACTION_CALL_BUTTON.equals(intent.getAction())) {
                OutgoingCallReceiver.clearLastDialedNumber();
                // only call if we haven't already placed the call.
                if (!intent.getBooleanExtra("consumedNumber", false)) {
                    digitsText.setText(PhoneNumbers.formatPhone(number));
                    // The flag is written on the activity's intent, so later resumes that read the
                    // same intent won't dial again.
                    intent.putExtra("consumedNumber", true);
                    onDial();
                }
            } else if (Intent.ACTION_DIAL.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction())) {
                // DIAL and VIEW only fill in the field and never start a call.
                digitsText.setText(PhoneNumbers.formatPhone(number));
            }
        }
    }
}
