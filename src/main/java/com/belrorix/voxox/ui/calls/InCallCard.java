/*
 * Renders one call as a self-contained card: caller name and photo or initials, a status line or
 * elapsed-time chronometer, a signal-quality label, and one of three control sets (incoming,
 * in-call, voicemail), plus a transfer confirmation panel. Owners push a SipCallSession and
 * MediaState through setCallState, setMediaState or updateCallState, and each push runs the
 * contact, status, button, timer and quality updates in a fixed order. After that, the session's
 * c()/d() pair is stored so the status line is rebuilt only when that pair changes. User taps
 * leave the card as integer codes passed to one CallActionListener through notifyTrigger or
 * notifyTriggerChecked. Contact photos go through a shared static Handler that posts the photo
 * update back onto the owning Activity's UI thread.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuPresenter;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;
import com.csipsimple.api.MediaState;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.flavor.BuildCheck;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.ui.helpers.AvatarHelper;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

/**
 * The card must be created with an Activity as its Context, because the avatar path casts
 * getContext() to Activity. It is its own click listener only for the end and join buttons; every
 * other control gets a separate listener object.
 */
public class InCallCard extends FrameLayout implements View.OnClickListener  {

    /**
     * Carries the looked-up contact data together with the card, so that the static handler, which
     * has no card reference of its own, can reach the card's Activity.
     */
    class AvatarRequest {
        com.csipsimple.a.a_2 contactInfo;
        InCallCard card;

        AvatarRequest(InCallCard card, com.csipsimple.a.a_2 info){
            this.contactInfo = info;
            this.card = card;
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that first initializes InCallCard, which is where the static field below is built.
     */
    static class AvatarHandler extends Handler {
        private AvatarHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // Only arg1 == 0 is handled. updateContactDisplay sends messages built with
            // obtainMessage(0, request), which leaves arg1 at its default of 0, so every request
            // it sends passes this check.
            if(msg.arg1 == 0) {
                final AvatarRequest request = (AvatarRequest) msg.obj;
                // The contact's Uri is rewritten in place with a hiRes=1 query parameter before
                // the photo update is posted. The null checks skip the rewrite when there is no
                // Uri.
                if (request.contactInfo != null && request.contactInfo.l != null) {
                    request.contactInfo.l = request.contactInfo.l.buildUpon().appendQueryParameter("hiRes", "1").build();
                }
                // Throws ClassCastException if the card was inflated with a Context that is not an
                // Activity.
                Activity activity = (Activity) request.card.getContext();

                activity.runOnUiThread(new ContactPhotoUpdater(this, activity, request));
            }
        }
    }

    /**
     * One handler is shared by every card instance, so avatar requests from all cards queue on the
     * same Looper.
     */
    private final static Handler avatarHandler = new AvatarHandler();

    TextView contactNameView;
    /**
     * Holds the last caller number with "pushcall" removed. updateContactDisplay compares it
     * case-insensitively to skip redrawing the same caller. Conference mode resets it to "" so
     * that the next non-conference update redraws.
     */
    private String lastContactName = "";
    /**
     * Together with lastSessionInfo, stores the session's c()/d() pair from the previous update.
     * These starting values are restored whenever the session becomes null. If a new session
     * reports exactly this pair, its first status-text rebuild is skipped.
     */
    private int lastCallState = -1;
    private int lastSessionInfo = 4;

    private Chronometer callTimer;
    private ViewGroup joinCallBar;
    private View joinCallBarSpacer;
    private FrameLayout statusMessageView;
    private TextView statusText;

    private ViewGroup endCallBar;
    private LinearLayout incomingMediaControls;
    private LinearLayout inCallMediaControls;
    private LinearLayout voicemailMediaControls;
    private LinearLayout flipCallConfirmationLayout;
    private LinearLayout flipCallConfirmationBar;
    private FrameLayout mediaGrid;
    private LinearLayout voicemailSpeakerLayout;
    private LinearLayout eavesdropLayout;
    private LinearLayout ignoreLayout;
    private TextView flipCallTitle;
    private TextView flipCallBody;
    private Button flipOkButton;
    private Button flipCancelButton;

    private TextView qualityGood;
    private TextView qualityFair;
    private TextView qualityPoor;
    private TextView qualitySearching;
    private TextView creditsLabel;

    private SurfaceView videoSurface;

    ImageView contactPhoto;

    // initials shown in place of the contact photo
    private TextView contactPhotoName;

    private ImageButton muteButton;
    /**
     * Kept only locally and flipped by toggleMute. It is never read back from the session, so the
     * mute icon reflects taps on this card only.
     */
    private boolean muted;

    private ImageButton keypadButton;

    ImageButton speakerButton;

    private ImageButton recordButton;
    /**
     * Set from the session's t() on every updateButtons run through setRecordingState.
     * toggleRecording reads it to decide which code to send.
     */
    private boolean recording;

    private ImageButton flipButton;

    private ImageButton addCallButton;
    private ImageButton mergeCallsButton;
    /**
     * Read only when a control set is shown. On incoming calls it chooses between the ignore and
     * eavesdrop layouts, and on in-call controls between the merge and add-call buttons, so a
     * change takes effect on the next show call.
     */
    private boolean mergeAllowed;

    ImageView voicemailSpeakerIcon;
    private ImageView eavesdropIcon;
    private ImageView ignoreIcon;
    private ImageView messageResponseIcon;

    /**
     * Wraps the PhoneNumber found through ContactManager. Every accessor falls back to null or
     * false when the lookup found nothing, so callers never need their own null check.
     */
    private class CallerInfoHolder {
        private PhoneNumber callerInfoData;

        private boolean hasCallerInfo() {
            return callerInfoData != null;
        }

        private void loadCallerInfo(String number) {
            // A null result is kept as is and simply makes hasCallerInfo() false for later calls.
            this.callerInfoData = ContactManager.INSTANCE
                    .findContact(number, -1);
        }

        private boolean isGroupCall() {
            return hasCallerInfo() ? callerInfoData.isVoxox() : false;
        }

        /**
         * Resolves the caller's display name. With no contact, defaultName is returned
         * unformatted. With a contact whose display name is empty, defaultName is passed through
         * formatPhone. With a contact named "Ann", formatPhone("Ann") is returned. Any non-null
         * name goes through formatPhone.
         */
        private String formatDisplayName(Context context, String defaultName) {
            String name = null;

            if (hasCallerInfo()){
                name = callerInfoData.getDisplayName(context);
                if (TextUtils.isEmpty(name)) name = defaultName;
            }

            if (name != null) {
                name = PhoneNumbers.formatPhone(name);
            } else {
                name = defaultName;
            }

            return name;
        }

        private Bitmap getAvatar(Context context) {
            return hasCallerInfo() ? callerInfoData.getPhotoBitmap(context) : null;
        }

        /**
         * The context argument is not used; the number comes straight from the stored PhoneNumber.
         */
        private String getNumber(Context context) {
            return hasCallerInfo() ? callerInfoData.getNumber() : null;
        }
    }

    private final CallerInfoHolder callerInfo = new CallerInfoHolder();

    /**
     * Tracks whether the Chronometer is running, so start() and stop() are only called on real
     * transitions, however often updateTimer runs.
     */
    private boolean timerRunning = false;

    private SipCallSession callSession;

    private ActionMenuPresenter actionMenuPresenter;
    MediaState mediaState;

    private MenuBuilder menuBuilder;

    private CallActionListener triggerListener;

    /**
     * Set by requestEndCall and cleared by both end-button and join-button clicks. While it is
     * true, states that would show in-call controls show the voicemail controls instead.
     */
    private boolean endRequested;

    /**
     * Turned on and off together with transferFlagged in toggleTransferMode. updateTransferView
     * reads this one to decide which panel to show.
     */
    boolean transferMode = false;
    boolean transferFlagged;

    /**
     * Makes the first setupMenu call configure the presenter's limits and later calls only refresh
     * its width and menu view.
     */
    private boolean menuSetUp = false;

    private boolean conferenceCall;

    /**
     * The constructor's context. It is used for string lookups, for SessionManager feature checks
     * and for the transfer confirmation text.
     */
    private Context context;

    /**
     * The layout is inflated with attachToRoot true so its views become children of this card.
     * bindViews must run after this, because it looks those views up by id.
     */
    public InCallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflate the contents of this InCallCard...
        LayoutInflater.from(context).inflate(R.layout.in_call_card, this, true);

        this.context = context;
        endRequested = false;

        bindViews();

        transferFlagged = false;
    }

    /************************
     * Initialization
     ************************/
    private void bindViews() {
        //Contact photo
        contactPhoto = (ImageView) findViewById(R.id.InCall_contact_photo);
        contactPhotoName = (TextView) findViewById(R.id.InCall_contact_photo_name);
        contactNameView = (TextView) findViewById
                (R.id.InCall_contact_name_display_name);

        statusMessageView = (FrameLayout) findViewById(R.id.InCall_status_message);
        callTimer = (Chronometer) findViewById(R.id.elapsedTime);
        statusText = (TextView) findViewById(R.id.InCall_status_text);
        endCallBar = (ViewGroup) findViewById(R.id.end_call_bar);
        joinCallBar = (ViewGroup) findViewById(R.id.voicemail_screen_join_call_bar);
        joinCallBarSpacer = findViewById(R.id.join_call_bar_spacer);
        creditsLabel = (TextView) findViewById(R.id.InCall_credits_label);

        mediaGrid = (FrameLayout) findViewById(R.id.InCall_media_grid);
        inCallMediaControls = (LinearLayout) findViewById(R.id.incall_media_controls);
        incomingMediaControls = (LinearLayout) findViewById(R.id.incomingcall_media_controls);
        voicemailMediaControls = (LinearLayout) findViewById(R.id.voicemailscreen_media_controls);

        muteButton = (ImageButton) findViewById(R.id.InCall_calling_mute_button);
        keypadButton = (ImageButton) findViewById(R.id.InCall_calling_keypad_button);
        speakerButton = (ImageButton) findViewById(R.id.InCall_calling_speaker_button);
        voicemailSpeakerIcon = (ImageView) findViewById(R.id.Voicemail_screen_speaker);
        recordButton = (ImageButton) findViewById(R.id.InCall_calling_record_button);
        addCallButton = (ImageButton) findViewById(R.id.InCall_calling_add_call_button);
        mergeCallsButton = (ImageButton) findViewById(R.id.InCall_calling_merge_calls_button);
        flipButton = (ImageButton) findViewById(R.id.InCall_calling_flip_button);

        eavesdropIcon = (ImageView) findViewById(R.id.InCall_calling_eavesdrop);
        ignoreIcon = (ImageView) findViewById(R.id.InCall_calling_ignore);
        messageResponseIcon = (ImageView) findViewById(R.id.InCall_message_response);
        eavesdropLayout = (LinearLayout) findViewById(R.id.InCall_calling_eavesdrop_layout);
        ignoreLayout = (LinearLayout) findViewById(R.id.InCall_calling_ignore_layout);
        voicemailSpeakerLayout = (LinearLayout) findViewById(R.id.Voicemail_screen_speaker_layout);

        qualityGood = (TextView) findViewById(R.id.InCall_call_quality_good);
        qualityFair = (TextView) findViewById(R.id.InCall_call_quality_fair);
        qualityPoor = (TextView) findViewById(R.id.InCall_call_quality_poor);
        qualitySearching = (TextView) findViewById(R.id.InCall_call_quality_searching);
        flipCallConfirmationLayout = (LinearLayout) findViewById(R.id.InCall_flip_call_confirmation_layout);
        flipCallTitle = (TextView) findViewById(R.id.InCall_flip_call_confirmation_title);
        flipCallBody = (TextView) findViewById(R.id.InCall_flip_call_confirmation_body);
        flipCallConfirmationBar = (LinearLayout) findViewById(R.id.flip_call_confirmation_bar);
        flipOkButton = (Button) findViewById(R.id.flip_call_confirmation_OKButton);
        flipCancelButton = (Button) findViewById(R.id.flip_call_confirmation_CancelButton);
        // The flip confirmation OK and Cancel buttons get their listeners once here, unlike the
        // control-set buttons, which are rewired on every show call.
        setFlipConfirmationListeners();

        // Both avatar views start hidden. updateContactDisplay later shows either the photo or the
        // initials.
        contactPhoto.setVisibility(View.GONE);
        contactPhotoName.setVisibility(View.GONE);

        findViewById(R.id.InCall_endButton).setOnClickListener(this);
        findViewById(R.id.InCall_joinButton).setOnClickListener(this);

        // Builds the in-call menu from in_call_card_menu and attaches an ActionMenuPresenter that
        // reserves room for an overflow entry.
        menuBuilder = new MenuBuilder(getContext());
        MenuInflater menuInflater = new MenuInflater(getContext());
        menuInflater.inflate(R.menu.in_call_card_menu, menuBuilder);

        actionMenuPresenter = new ActionMenuPresenter(getContext());
        actionMenuPresenter.setReserveOverflow(true);

        menuBuilder.addMenuPresenter(actionMenuPresenter);

        // Runs while the card is still being constructed, before layout, so getWidth() in
        // setupMenu returns 0 on this first call.
        setupMenu();
    }

    private void setupMenu() {

        // The width limit follows the card's current measured width. On the first call the item
        // limit is also capped at 20.
        int width = getWidth();

        if(!menuSetUp) {
            actionMenuPresenter.setReserveOverflow(true);
            actionMenuPresenter.setWidthLimit(width, true);
            actionMenuPresenter.setItemLimit(20);

            menuSetUp = true;
        } else {
            actionMenuPresenter.setWidthLimit(width, true);
            actionMenuPresenter.updateMenuView(true);
        }
    }

    /************************
     * View Updates
     ************************/

    public void setCallState(SipCallSession session) {
        // Reuses the last stored MediaState, so only the session changes.
        updateCallState(session, mediaState);
    }

    public void setMediaState(MediaState mediaState) {
        this.mediaState = mediaState;
        // Reruns the full update with the stored session. If no session has been set yet, this
        // goes down the null branch and only resets the timer.
        updateCallState(callSession, mediaState);
    }

    /**
     * Synchronized on the card so pushes from different threads do not interleave their field
     * writes.
     */
    public synchronized void updateCallState(SipCallSession session, MediaState mediaState) {
        callSession = session;
        this.mediaState = mediaState;
        if(callSession != null) {
            updateContactDisplay();
            updateStatusText();
            updateButtons();
            updateTimer();
            updateQualityIndicators();
            // The c()/d() pair must be recorded after updateStatusText runs, because that method
            // compares the current session against the previous pair. Recording it earlier would
            // make every rebuild look unchanged and skip it.
            lastCallState = callSession.c();
            lastSessionInfo = callSession.d();
            callSession.v();
        } else {
            // With no session, the timer is stopped and shown, and the stored pair is reset so the
            // next session always rebuilds its status line.
            updateTimer();
            lastCallState = -1;
            lastSessionInfo = 4;
        }
    }

    public void setMergeAllowed(boolean allowed) {
        this.mergeAllowed = allowed;
    }

    /**
     * Reads the quality from w() only when c() is 5; otherwise the quality is 0. Exactly one label
     * is visible for any value: above 4 good, exactly 4 fair, 1 to 3 poor, 0 or below searching.
     * For example, w() = 4 shows only the fair label, and any state other than 5 shows searching.
     */
    private void updateQualityIndicators() {
        int signalQuality = 0;
        if(callSession!= null && callSession.c() == 5) {
            signalQuality = callSession.w();
        }

        qualityGood.setVisibility(signalQuality > 4 ? View.VISIBLE : View.GONE);
        qualityFair.setVisibility(signalQuality > 3 && signalQuality <=4 ? View.VISIBLE : View.GONE);
        qualityPoor.setVisibility(signalQuality > 0 && signalQuality <=3 ? View.VISIBLE : View.GONE);
        qualitySearching.setVisibility(signalQuality > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The checks run in priority order. When o() is true, no control set changes. Next, l(), m()
     * or i() picks in-call or voicemail controls depending on endRequested. Only after that does
     * h() pick by f() and n(). When nothing matches, the previously shown controls stay in place.
     * The recording icon is refreshed on every call, whatever branch is taken.
     */
    private void updateButtons() {

        if (callSession.o()) {
            if(callSession.p() == 487) {
                // nothing is shown for a missed call
            }
        } else if (callSession.l() || callSession.m() ||
                callSession.i()) {
            if (endRequested) {
                showVoicemailControls();
            } else {
                showInCallControls();
            }
        } else if (callSession.h()) {
            if (callSession.f()){
                showIncomingControls();
            } else if (callSession.n() ) {
                if (endRequested) {
                    showVoicemailControls();
                } else {
                    showInCallControls();
                }
            } else if(callSession.i()) {
                if (endRequested) {
                    showVoicemailControls();
                } else {
                    showInCallControls();
                }
            }
        }
        setRecordingState(callSession.t());
    }

    /**
     * Shows the voicemail control set with the join bar enabled and the end bar clickable. The
     * speaker icon and its layout get fresh listener objects on each call.
     */
    private void showVoicemailControls() {
        mediaGrid.setVisibility(View.VISIBLE);
        inCallMediaControls.setVisibility(View.GONE);
        incomingMediaControls.setVisibility(View.GONE);
        voicemailMediaControls.setVisibility(View.VISIBLE);

        // enable the join call bar
        endCallBar.setClickable(true);
        joinCallBar.setVisibility(View.VISIBLE);
        joinCallBarSpacer.setVisibility(View.VISIBLE);
        joinCallBar.setClickable(true);
        joinCallBar.setEnabled(true);

        voicemailSpeakerIcon.setOnClickListener(new MuteClickListener(this));
        voicemailSpeakerLayout.setOnClickListener(new CallControlClickListener(this));
    }

    private void showIncomingControls() {
        mediaGrid.setVisibility(View.VISIBLE);
        inCallMediaControls.setVisibility(View.GONE);
        incomingMediaControls.setVisibility(View.VISIBLE);
        voicemailMediaControls.setVisibility(View.GONE);

        // Exactly one of the ignore and eavesdrop layouts is visible: ignore when merging is
        // allowed, eavesdrop otherwise.
        if(mergeAllowed) {
            ignoreLayout.setVisibility(View.VISIBLE);
            eavesdropLayout.setVisibility(View.GONE );
        } else {
            ignoreLayout.setVisibility(View.GONE);
            eavesdropLayout.setVisibility(View.VISIBLE );
        }

        // The join bar and its spacer are hidden on incoming calls, because joining applies only
        // to the voicemail screen.
        joinCallBar.setVisibility(View.GONE);
        joinCallBarSpacer.setVisibility(View.GONE);

        eavesdropIcon.setOnClickListener(new EndCallAltClickListener(this));
        eavesdropLayout.setOnClickListener(new EndCallAltClickListener(this));
        ignoreIcon.setOnClickListener(new CallControlOClickListener(this));
        messageResponseIcon.setOnClickListener(new MessageResponseClickListener(this));
    }

    private void setFlipConfirmationListeners() {
        flipOkButton.setOnClickListener(new ResetHoldClickListener(this));
        // Cancel uses the same listener class that showInCallControls attaches to the flip button.
        flipCancelButton.setOnClickListener(new TransferModeClickListener(this));
    }

    /**
     * In transfer mode every control group, the end bar and the join bar are hidden, and only the
     * confirmation panel is shown. Its body is a format string filled with the info_find_me text.
     */
    public void updateTransferView() {
        if(transferMode) {
            endCallBar.setVisibility(View.GONE);
            mediaGrid.setVisibility(View.GONE);
            incomingMediaControls.setVisibility(View.GONE);
            inCallMediaControls.setVisibility(View.GONE);
            voicemailMediaControls.setVisibility(View.GONE);
            joinCallBar.setVisibility(View.GONE);
            joinCallBarSpacer.setVisibility(View.GONE);
            flipCallConfirmationLayout.setVisibility(View.VISIBLE);
            flipCallConfirmationLayout.setVisibility(View.VISIBLE);
            flipCallTitle.setVisibility(View.VISIBLE);
            flipCallBody.setVisibility(View.VISIBLE);
            flipCallConfirmationBar.setVisibility(View.VISIBLE);
            flipCallBody.setText(
                    context.getString(R.string.call_transfer_confirmation_body,
                            context.getString(R.string.info_find_me)));
        } else {
            // Leaving transfer mode always returns to the in-call controls, even if the incoming
            // or voicemail controls were showing before.
            endCallBar.setVisibility(View.VISIBLE);
            flipCallConfirmationLayout.setVisibility(View.GONE);
            flipCallConfirmationLayout.setVisibility(View.GONE);
            flipCallTitle.setVisibility(View.GONE);
            flipCallBody.setVisibility(View.GONE);
            flipCallConfirmationBar.setVisibility(View.GONE);
            showInCallControls();
        }
    }

    /**
     * Control listeners are recreated on every call, so each show replaces the previous listener
     * objects.
     */
    private void showInCallControls() {
        mediaGrid.setVisibility(View.VISIBLE);
        incomingMediaControls.setVisibility(View.GONE);
        inCallMediaControls.setVisibility(View.VISIBLE);
        voicemailMediaControls.setVisibility(View.GONE);
        joinCallBar.setVisibility(View.GONE);
        joinCallBarSpacer.setVisibility(View.GONE);

        muteButton.setOnClickListener(new MuteToggleClickListener(this));
        keypadButton.setOnClickListener(new HoldClickListener(this));
        // Icon choice: with no MediaState, the plain speaker icon is used. Otherwise d takes
        // precedence and shows the bluetooth icon. The active speaker icon appears only when both
        // f and c are true, so f true with c false still shows the plain icon.
        if (mediaState == null) {
            speakerButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_speaker));
        }
        else {
            boolean isSpeakerOn = mediaState.f;
            boolean isBluetoothOn = mediaState.c;


            if (mediaState.d ) {
                speakerButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_blue_tooth_active));
            }
            else if (isSpeakerOn && isBluetoothOn) {
                speakerButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_speaker_active));
            }
            else {
                speakerButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_speaker));
            }
        }
        speakerButton.setOnClickListener(new KeypadClickListener(this));
        recordButton.setOnClickListener(new HangupClickListener(this));
        // When merging is allowed, add-call is hidden. The merge button is shown and wired only if
        // feature status four is not "FEATURE_HIDDEN"; in that case this branch leaves the merge
        // button's visibility as it was.
        if(mergeAllowed) {
            addCallButton.setVisibility(View.GONE);
            if(!"FEATURE_HIDDEN".equals(SessionManager.INSTANCE.getFeatureStatusFour(context))) {
                // Resetting to calling_merge clears the selected image that requestMergeCalls
                // sets.
                mergeCallsButton.setImageResource(R.drawable.calling_merge);
                mergeCallsButton.setVisibility(View.VISIBLE);
                mergeCallsButton.setOnClickListener(new TransferClickListener(this));
            }
        } else {
            mergeCallsButton.setImageResource(R.drawable.calling_merge);
            mergeCallsButton.setVisibility(View.GONE);
            addCallButton.setVisibility(View.VISIBLE);
            addCallButton.setOnClickListener(new RecordClickListener(this));
        }
        flipButton.setOnClickListener(new TransferModeClickListener(this));
    }

    /************************
     * Listener notifications
     ************************/

    final void requestEndCall() {
        // The flag is set before the listener is notified, so any updateCallState made during the
        // callback already switches to the voicemail controls.
        endRequested = true;
        notifyTrigger(4);
    }

    final void requestKeypad() {
        notifyTrigger(31);
    }

    /**
     * Sends code 9 when switching from unmuted and code 10 otherwise, then swaps the icon to match
     * the new local state.
     */
    final void toggleMute() {
        if (!muted) {
            notifyTrigger(9);
            muted = true;
            muteButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_mute_active));
        } else {
            notifyTrigger(10);
            muted = false;
            muteButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_mute));
        }

    }

    final void requestCallAction() {
        notifyTrigger(23);
    }

    /**
     * The title is tinted across its full length through a ForegroundColorSpan. The option views
     * are looked up after show(), which works because setContentView has already built the
     * dialog's content.
     */
    final void showAudioRouteDialog() {
        String title = getResources().getString(R.string.audio_source);
        SpannableString tocolor = new SpannableString(title);
        tocolor.setSpan(new ForegroundColorSpan(Color.parseColor("#33B5E5")), 0,
                title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Dialog mediaDialog = new Dialog(getContext());
        mediaDialog.setContentView(R.layout.media_speaker_dialog);
        mediaDialog.setTitle(tocolor);
        mediaDialog.show();

        TextView phoneSpeaker = (TextView) mediaDialog.findViewById(R.id.InCallControls_audio_route_phone);
        TextView speaker = (TextView) mediaDialog.findViewById(R.id.InCallControls_speaker_button);
        TextView bluetoothSpeaker = (TextView) mediaDialog.findViewById(R.id.InCallControls_bluetooth_speaker_button);
        // BluetoothAdapter.getDefaultAdapter() returns null on devices without Bluetooth, which is
        // why the check below tests for null before isEnabled().
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // without a bluetooth adapter (or with it disabled)
        // remove bluetooth button to avoid causing an error when pressed
        if (adapter == null || !adapter.isEnabled()) {
            // A GONE view receives no clicks, so the listener attached below can never fire with a
            // null or disabled adapter.
            bluetoothSpeaker.setVisibility(View.GONE);
        }

        phoneSpeaker.setOnClickListener(new SpeakerDialogListener(this, mediaDialog));
        speaker.setOnClickListener(new SpeakerDialogClickListener(this, mediaDialog));
        bluetoothSpeaker.setOnClickListener(new BluetoothClickListener(this, adapter, mediaDialog));

    }

    /**
     * Builds a dialog with three canned reply options, tinted the same way as the audio route
     * dialog. Each option gets its own listener, which also receives the dialog.
     */
    final void showMessageResponseDialog() {
        String title = getResources().getString(R.string.menu_incall_answer_with_message);
        SpannableString tocolor = new SpannableString(title);
        tocolor.setSpan(new ForegroundColorSpan(Color.parseColor("#33B5E5")), 0,
                title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Dialog mediaDialog = new Dialog(getContext());
        mediaDialog.setContentView(R.layout.in_call_message_response_dialog );
        mediaDialog.setTitle(tocolor);
        mediaDialog.show();

        TextView busy = (TextView) mediaDialog.findViewById(R.id.InCallControls_message_response_busy);
        TextView meeting = (TextView) mediaDialog.findViewById(R.id.InCallControls_message_response_meeting);
        TextView cantTalk = (TextView) mediaDialog.findViewById(R.id.InCallControls_message_response_cant_talk);

        busy.setOnClickListener(new DialogOptionClickListener(this, mediaDialog));
        meeting.setOnClickListener(new SpeakerOffClickListener(this,mediaDialog));
        cantTalk.setOnClickListener(new DialogOptionTwoClickListener(this,mediaDialog));

    }

    final void requestHoldCall() {
        // Uses the checked variant with false, so the code is also logged before dispatch.
        notifyTriggerChecked(29, false);
    }

    final void requestMergeCalls() {

        // When the feature is disabled, only the upgrade message is shown as a toast; no code is
        // sent and the button image is unchanged.
        if("FEATURE_DISABLED".equals(SessionManager.INSTANCE.getFeatureStatusFour(context))) {
            AppUtils.showToast(context, SessionManager.INSTANCE.getUpgradeMessageFour(context), true);
        } else {
            if(mergeCallsButton != null) {
                // Marks the merge button as selected right away. showInCallControls puts the plain
                // image back the next time it runs.
                mergeCallsButton.setImageResource(R.drawable.calling_merge_selected);
            }
            notifyTriggerChecked(30, false);
        }

    }

    /**
     * The two flags always change together here. transferFlagged decides the direction of the
     * toggle, and transferMode drives the panel that updateTransferView shows.
     */
    final void toggleTransferMode() {
        if (!transferFlagged) {
            transferFlagged = true;
            transferMode = true;
            flipButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_transfer_active));
        } else {
            transferFlagged = false;
            transferMode = false;
            flipButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_transfer));
        }

        updateTransferView();
    }

    /**
     * Starting a recording does not change the icon; it turns active only when a later session
     * update reports t() as true. Stopping resets the icon immediately, before the code is sent.
     * The recording flag itself is changed only by setRecordingState.
     */
    final void toggleRecording() {

        if(!recording) {
            notifyTrigger(21);
        } else {
            recordButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_record));
            notifyTrigger(22);
        }
    }

    public void setRecordingState(boolean isRecordingActive) {
        recording = isRecordingActive;
        if (recording) {
            recordButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_record_active));
        } else {
            recordButton.setImageDrawable(getResources().getDrawable(R.drawable.calling_record));
        }
    }

    private void updateStatusText() {
    	
        // Skipped entirely when c() and d() both equal the previous update's values, so the text,
        // end bar and timer visibility stay as they were.
        if (!(lastCallState==callSession.c() && lastSessionInfo==callSession.d())) {	
            Context context = getContext();
            String fullStatus = null;
            // Branch precedence mirrors updateButtons. For o(), the missed string is used when p()
            // is 487 and the disconnected string otherwise. l() or m() gives the on-hold text. i()
            // gives a single space. Under h(), f() gives the incoming text and n() gives the
            // ringing text.
            if (callSession.o()) {
                if(callSession.p() == 487) {
                    fullStatus = context.getString(R.string.info_call_state_missed);
                } else {
                    fullStatus = context.getString(R.string.info_call_state_disconnected);
                }
            } else if (callSession.l() || callSession.m() ) {
                fullStatus = context.getString(R.string.info_on_hold);
            } else if (callSession.i()) {
                fullStatus = " ";
            } else if(callSession.h()) {
                if(callSession.f()) {
                    fullStatus = context.getString(R.string.info_call_state_incoming);
                } else if(callSession.n()) {
                    fullStatus = context.getString(R.string.info_call_state_ringing);
                } else if (callSession.i()) {
                    fullStatus = " ";
                }
            }

            // End bar states: when n() and f() are both true, the bar and credits are hidden. When
            // o() is true, the bar is greyed and made unclickable without touching its visibility.
            // Otherwise the bar is red, clickable and visible, and the credits label is made
            // INVISIBLE so it keeps its space.
            if (callSession.n() &&
                    callSession.f()) {
                endCallBar.setVisibility(View.GONE);
                creditsLabel.setVisibility(View.GONE);
            } else if (callSession.o()) {
                endCallBar.setBackgroundColor(getResources().getColor(R.color.colorTextStdForm));
                endCallBar.setClickable(false);
            }else {
                endCallBar.setBackgroundColor(getResources().getColor(R.color.colorBgLightRed));
                endCallBar.setClickable(true);
                endCallBar.setVisibility(View.VISIBLE);
                creditsLabel.setVisibility(View.INVISIBLE);
            }

            // A single space counts as non-empty, so the i() cases show a blank status line
            // instead of the timer. Only a null status, for example h() true with f(), n() and i()
            // all false, falls through to the timer.
            if (!TextUtils.isEmpty(fullStatus)) {
                statusText.setText(fullStatus);
                showStatusText();
            } else {
                showTimer();
            }
        }
    }

    /**
     * Builds the initials from whatever text the name view holds right now, so the name must be
     * set first. updateContactDisplay follows that order.
     */
    public void showContactName() {
        contactPhotoName.setVisibility(View.VISIBLE);
        contactPhoto.setVisibility(View.GONE);
        String initials = PhoneNumbers.formatPhone(contactNameView.getText().toString());
        contactPhotoName.setText(AvatarHelper.getInitials(initials, getContext()));
    }

    public void showPlaceholderName() {
        contactPhotoName.setVisibility(View.VISIBLE);
        contactPhoto.setVisibility(View.GONE);
        contactPhotoName.setText(AvatarHelper.getDefaultInitials(getContext()));
    }

    private void updateContactDisplay() {

        // Conference mode ignores the session. It shows a fixed title, hides the initials, loads
        // the conference drawable into the photo view and clears the cached name.
        if(conferenceCall) {
            contactNameView.setText(getContext().getString(R.string.info_conference_call));
            lastContactName = "";

            contactPhotoName.setVisibility(View.GONE);
            com.csipsimple.c.k.a(getContext(), contactPhoto,
                    (com.csipsimple.a.a_2) null, R.drawable.confrence);
        } else if (callSession != null) {
            String contactNumber = callSession.e();
            Context context = getContext();
            // The cache key is compared with "pushcall" removed, the same way the stored value has
            // it removed.
            if(contactNumber != null && !contactNumber.replace("pushcall", "").equalsIgnoreCase(lastContactName)) {

                lastContactName = contactNumber.replace("pushcall", "");
                final com.csipsimple.api.k.a_2 content = com.csipsimple.api.k.a(lastContactName);
                // The visible name is built from the unstripped number, while the lookups below
                // use the stripped one.
                final CharSequence contactInfo = com.csipsimple.api.k.a((CharSequence) contactNumber);
                SpannableString mSpannableString = new SpannableString(contactInfo);
                // The span stops one character short of the end. A marquee repeat limit of -1
                // scrolls indefinitely, and requestFocus is called after the text is set.
                mSpannableString.setSpan(TextUtils.TruncateAt.MARQUEE, 0, mSpannableString.length()-1, Spannable.SPAN_POINT_MARK);
                contactNameView.setText(mSpannableString);
                contactNameView.setMarqueeRepeatLimit(-1);
                contactNameView.requestFocus();

                SpannableString mSpannableNumber = new SpannableString(PhoneNumbers.formatPhone(content.b));
                mSpannableNumber.setSpan(TextUtils.TruncateAt.MARQUEE, 0, mSpannableNumber.length()-1, Spannable.SPAN_POINT_MARK);

                com.csipsimple.a.a_2 contactContent = com.csipsimple.a.a_2.a(getContext(), lastContactName);
                // The contact lookup uses the raw content.b value, while the fallback display name
                // is its formatPhone form.
                callerInfo.loadCallerInfo(content.b);

                if (callerInfo.hasCallerInfo()) {
                    contactNameView.setText(callerInfo.formatDisplayName(getContext(), mSpannableNumber.toString()));
                    contactContent.d = callerInfo.formatDisplayName(getContext(), mSpannableNumber.toString());

                    // append the application name to the status text
                    if(callerInfo.isGroupCall() && !BuildCheck.INSTANCE.matchesHp()) {
                        String label = context.getString(R.string.application_name);
                        String status = statusText.getText().toString();
                        statusText.setText(status + " " + label);
                    }
                }

                // Photo selection: when b is true and the caller has a photo bitmap, the initials
                // are hidden and the photo is requested through the handler. When b is true
                // without a bitmap, initials are built from the name. In every other case,
                // placeholder initials are shown.
                if (contactContent != null && contactContent.b) {
                    // The bitmap is loaded only to test whether a photo exists and is not kept;
                    // the handler path loads the image again.
                    if (callerInfo.getAvatar(getContext()) == null){
                        showContactName();
                    } else {
                        contactPhotoName.setVisibility(View.GONE);
                        AvatarRequest request = new AvatarRequest(this, contactContent);
                        // obtainMessage(0, request) sets what to 0 and leaves arg1 at 0, matching
                        // the check in AvatarHandler.
                        avatarHandler.sendMessage(avatarHandler.obtainMessage(0, request));
                    }
                } else {
                    showPlaceholderName();
                }
            }
        }
    }

    /**
     * With no session, the timer is stopped and made visible. Otherwise the quality labels are
     * refreshed, and the timer base is taken from g() for every state except 0 and 6.
     */
    private void updateTimer() {

        if (callSession == null) {
            stopTimer();
            showTimer();
            return;
        }

        updateQualityIndicators();
        final int state = callSession.c();

        if (state != 0 && state != 6)
            setTimerBase(callSession.g());

        switch (state) {
            case 0:
            case 6:
                stopTimer();
                // A finished call with p() of 603 or 487 keeps its status text; any other finished
                // call shows the frozen timer.
                if(callSession.p() == 603 || callSession.p() == 487) {
                    showStatusText();
                } else {
                    showTimer();
                }
                break;
            // State 1 starts the timer but does not change which of the timer and status text is
            // visible.
            case 1:
                startTimer();
                break;
            case 3:
                showStatusText();
                break;
            // When l() is true, the timer is not started, but one already running keeps running.
            // The timer is shown in either case.
            case 5:
                if (!callSession.l()) {
                    startTimer();
                }
                showTimer();
                break;
            default:
                break;
        }
    }

    /**
     * Guarded by timerRunning so repeated updates in the same state do not restart the
     * Chronometer.
     */
    private void startTimer() {
        if (!timerRunning) {
            callTimer.start();
            timerRunning = true;
        }
    }

    /**
     * The same base is passed to the listener with every triggered action through
     * callTimer.getBase().
     */
    private void setTimerBase(long base) {
        callTimer.setBase(base);
    }

    private void stopTimer() {
        if (timerRunning) {
            callTimer.stop();
            timerRunning = false;
        }
    }
    
    /************************
     * Input
     ************************/
   
    public void setOnTriggerListener(
            CallActionListener listener) {
        this.triggerListener = listener;
    }

    /**
     * Does nothing without a listener. It always passes false as the checked value, along with the
     * live status and name views, so the listener can read or change them.
     */
    void notifyTrigger(int whichHandle) {
        if (triggerListener != null) {
            triggerListener.onCallAction(whichHandle, callSession,
                    this.statusText,
                    this.contactNameView,
                    this.callTimer.getBase(),
                    false);
        }
    }

    /**
     * Same dispatch as notifyTrigger, but it logs the code and flag and passes the caller's
     * checked value through.
     */
    void notifyTriggerChecked(int whichHandle, boolean isChecked) {
        if (triggerListener != null) {
            Log.d("InCallCard","onTrigger - whichHandle="+whichHandle );
            Log.d("InCallCard","onTrigger - isChecked="+isChecked );
            triggerListener.onCallAction(whichHandle, callSession,
                    this.statusText,
                    this.contactNameView,
                    this.callTimer.getBase(),
                    isChecked);
        }

    }

    /************************
     * Video
     ************************/

    public void updateVideoSurface () {
        // Acts only when both a session and a video surface are set, and passes the session's a()
        // value to SipService.
        if(callSession != null && videoSurface != null) {
            SipService.a(callSession.a(), null, false);
        }
    }

    /************************
     * Util
     ************************/
    private void showTimer() {
        setViewVisible(statusText, false);
        setViewVisible(callTimer, true);
    }

    private void showStatusText() {
        setViewVisible(callTimer, false);
        setViewVisible(statusText, true);
    }

    /**
     * Skips the write only when the view is already in the requested state. An INVISIBLE view is
     * always rewritten, so INVISIBLE with visible set to false becomes GONE.
     */
    private void setViewVisible(View view, boolean visible) {
        if(view != null) {
            if ((view.getVisibility() == View.VISIBLE && visible) ||
                    (view.getVisibility() == View.GONE && !visible)) {
                return;
            }
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Assumes a session has been set, since callSession is dereferenced without a null check.
        // Both branches send a code and open EndCallCardActivity with the timer text, name, number
        // (null without a contact match), initials and conference flag. Code 8 is sent when n()
        // and f() are both true, code 1 when o() is false, and when o() is true the click does
        // nothing.
        if(id == R.id.InCall_endButton){
            endRequested = false;
            if(callSession.n() && callSession.f()){
                endCallBar.setBackgroundColor(getResources().getColor(R.color.colorTextStdForm));

                notifyTrigger(8);

                Intent intent = new Intent();
                intent.setClass(v.getContext(), EndCallCardActivity.class);
                intent.putExtra("totalTime", callTimer.getText().toString());
                intent.putExtra("name", contactNameView.getText().toString());
                intent.putExtra("number", callerInfo.getNumber(getContext()));
                intent.putExtra("initials", contactPhotoName.getText().toString());
                intent.putExtra("conference", conferenceCall);
                v.getContext().startActivity(intent);
            }else if(!callSession.o()){
                notifyTrigger(1);
                endCallBar.setBackgroundColor(getResources().getColor(R.color.colorTextStdForm));


                Intent intent = new Intent();
                intent.setClass(v.getContext(), EndCallCardActivity.class);
                intent.putExtra("totalTime", callTimer.getText().toString());
                intent.putExtra("name", contactNameView.getText().toString());
                intent.putExtra("number", callerInfo.getNumber(getContext()));
                intent.putExtra("initials", contactPhotoName.getText().toString());
                intent.putExtra("conference", conferenceCall);
                v.getContext().startActivity(intent);
            }
        }else if(id == R.id.InCall_joinButton){

            // The in-call controls are shown immediately instead of waiting for the next session
            // update.
            notifyTrigger(3);
            endRequested = false;

            showInCallControls();

        }

    }

    /**
     * Redraws the name and photo at once. After conference mode is turned off, the cleared cache
     * makes the next update with a non-empty stripped number redraw the caller.
     */
    public void setConferenceCallState(boolean conferenceCallState) {
        conferenceCall = conferenceCallState;
        updateContactDisplay();
    }

    /**
     * True only when a session is set and its o() is false.
     */
    boolean hasActiveCall() {
        return callSession != null && !callSession.o();
    }

    public boolean isTransferFlagged() {
        return transferFlagged;
    }
}
