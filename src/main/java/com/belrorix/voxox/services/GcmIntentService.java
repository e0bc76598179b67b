/*
 * Handles GCM push intents for a logged-in user. Keep-alive messages and repeated pushes are
 * dropped; a repeat is detected by comparing a key built from the payload with the last key saved
 * in SessionManager. A new push is parsed into PushData, kept in the pushData field, and then
 * either routed through handlePushData or turned into message, call-history and data-summary
 * refresh requests. IntentService handles one intent at a time, so pushData is never shared
 * between two pushes being processed at once.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.StringPair;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.receivers.GcmBroadcastReceiver;
import com.belrorix.voxox.utils.http.AccountFetchTask;
import com.belrorix.voxox.utils.sip.MissedCallCounter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GCMIntentService class receives callback notifications from the GCM server.
 *
 */
public class GcmIntentService extends IntentService {

    PushData pushData;

    public GcmIntentService(){
        super("GcmIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        // Messages whose id is "keep alive" skip all processing, but the wake lock is still
        // released at the end.
        if (!"keep alive".equals(extras.getString("google.message_id"))) {

            if ("com.google.android.c2dm.intent.RECEIVE".equals(action)
                    && SessionManager.INSTANCE.isLoggedIn(getApplicationContext())) {

                // Only the "gcm" message type is processed; other GCM types fall through to the
                // wake lock release.
                String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

                if (!extras.isEmpty()) {

                    Context context = getApplicationContext();

                    if ("gcm".equals(messageType)) {

                        pushData = new PushData(intent);

                        String deviceToken = pushData.getKey();

                        // The saved "device token" is in fact the last push key, so a push whose
                        // key equals the previous one is ignored. An empty key is also ignored.
                        if (TextUtils.isEmpty(deviceToken) ||
                                deviceToken.equals(SessionManager.INSTANCE.getDeviceToken(context))) {

                            // Do nothing - same message

                        } else {

                            // Save message id/type & process message
                            SessionManager.INSTANCE.saveDeviceToken(context, deviceToken);


                            // Pushes with an mp message and pushes with a data payload both go to
                            // handlePushData. A text-only push refreshes the summary, messages and
                            // call history, and anything else refreshes only the summary.
                            if (pushData.hasMpMessage()) {
                                handlePushData(context);

                            } else if (pushData.hasData()) {

                                handlePushData(context);

                            } else if (pushData.hasText()) {

                                MessagesManager.INSTANCE.requestDataSummary(context);
                                MessagesManager.INSTANCE.requestMessagesHistory(context);
                                MessagesManager.INSTANCE.requestCallHistory(context);
                            } else {

                                MessagesManager.INSTANCE.requestDataSummary(context);
                            }
                        }
                    }
                }
            } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            }
        }

        // Runs on every path, so the wake lock taken when this intent was started through a
        // wakeful receiver is always released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);

    }

    /**
     * Checks are tried in a fixed order and the first match wins. For example, a push whose event
     * is EVENT_SMS and whose type is "sipcall" is handled as a sync event and never places a call.
     */
    private void handlePushData(Context context) {

        if (pushData.hasMpMessage()) {

            // The numbers 13 and 14 are passed to the notification helper to mark which kind of
            // notification is being posted.
            new NotificationHelper().notifyNewMessage(context, 13, pushData.getMpMessage());

        } else if (pushData.hasMessageCode()) {

            new NotificationHelper().notifyNewMessage(context, 14, pushData.getMessageCode());

        } else if (pushData.isSyncEvent() || pushData.isMessageHistoryEvent()) {

            MessagesManager.INSTANCE.requestMessagesHistory(context);

        } else if (pushData.isCallHistoryEvent()) {
            MessagesManager.INSTANCE.requestCallHistory(context);
        } else if (pushData.isStopRingEvent()) {

            stopRinging();

        } else if (pushData.isContactUpdateEvent()) {

            Log.w("GcmIntentService", "processPushDataNotification() : JSON_VALUE_EVENT_CONTACT_UPDATE : wrong notification to Android client!");

        } else if(pushData.isAccountChangeEvent()){
            String sipUser = SessionManager.INSTANCE.getEncryptedToken(this);
            String sipPassword = SessionManager.INSTANCE.getPhoneNumber(this);
            // Authenticates with the new password that a profile save keeps, else the login one.
            String callerId = TextUtils.isEmpty(sipUser) ? sipPassword : sipUser;
            StringPair fromNameCidPair = new StringPair();
            fromNameCidPair.setFirst(SessionManager.INSTANCE.getAccountName(this));
            fromNameCidPair.setSecond(callerId);
            SendMessageCallback sendMessageCallback = new SendMessageCallback(this, fromNameCidPair, sipUser, sipPassword);
            // The callback gets the account name and caller id as a pair, together with the two
            // stored credentials.
            sendMessageCallback.execute();

            startService(new Intent(this, GetCompanyUserOptionsIntentService.class));

        } else if(pushData.isPasswordChangeEvent()){

        } else if(pushData.isSettingsUpdateEvent()){

            MessagesManager.INSTANCE.requestDataSummary(context);
            startService(new Intent(this, GetCompanyUserOptionsIntentService.class));

        } else if (pushData.isSipCall()) {

            // The throttle is recorded before the account check, so it is counted even when no
            // call is placed.
            MissedCallCounter.recordGcmThrottle(pushData);
            int sipAccountId = SipManager.INSTANCE.getAccountId(this);
            // A call is broadcast only when a SIP account id greater than 0 exists.
            if (sipAccountId > 0) {
                SipManager.INSTANCE.sendPushCallBroadcast(this, pushData.getId(), pushData.getSipAddress(), pushData.getHttpListenerId(), pushData.getRingDuration());
            } else {
                Log.e("GcmIntentService", "processPushDataNotification() : error account id is = " + sipAccountId + ", can't place call");
            }

        }else {

            Log.w("GcmIntentService", "processPushDataNotification() : non-messaging event - retrieveDatasummary!");
            MessagesManager.INSTANCE.requestDataSummary(context);

        }

    }

    /**
     * Requests a data summary and starts an account fetch on the application instance.
     */
    final void refreshAfterLogin() {

        MessagesManager.INSTANCE.requestDataSummary(this);
        new AccountFetchTask(VoxoxApp.getInstance()).execute(new Void[0]);

    }

    private void stopRinging() {

        // Sends a stop-ring command to PushCallService through its static command entry point.
        Intent intent = new Intent("com.belrorix.voxox.services.PushCallService.pushStopRing");
        PushCallService.sendCommand(intent);

    }

    /**
     * Holds the fields of one push. An mp-message push fills only mpMessage and from; any other
     * push fills id, text and data, plus the fields parsed from the data JSON.
     */
    public static class PushData {

        String messageCode;

        String recordId;

        String text;

        String mpMessage;

        String from;

        String data;

        String messageType;

        String event;

        String format;

        String jsonId;

        String url;

        String sipAddress;

        String httpListenerId;

        String ringDuration;


        PushData(Intent intent) {

            // The mp message decides which of the two field sets is read.
            this.mpMessage = intent.getExtras().getString("mp_message");

            if (hasMpMessage()) {

                this.from = intent.getExtras().getString("from");

            } else {

                this.recordId = intent.getExtras().getString("id");

                this.text = intent.getExtras().getString("text");

                this.data = intent.getExtras().getString("data");


                if (data != null) {

                    parseJson(data);
                }
            }



        }


        private void parseJson(String json) {

            try {

                // optString returns an empty string for absent keys. On malformed JSON, the fields
                // parsed before the failure keep their values and the rest stay null.
                JSONObject obj = new JSONObject(json);


                this.messageCode = obj.optString("m");

                this.messageType = obj.optString("t");

                this.event = obj.optString("e");

                this.format = obj.optString("f");

                this.jsonId = obj.optString("id");

                this.url = obj.optString("u");

                this.sipAddress = obj.optString("sipAddress");
                if (!TextUtils.isEmpty(this.sipAddress)) {
                    // Port 5061 in the pushed address is replaced by 443
                    this.sipAddress = this.sipAddress.replace(":5061", ":443");
                }

                this.httpListenerId = obj.optString("httpListenerId");

                this.ringDuration = obj.optString("ringDuration");

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        // =============  UTILITY METHODS ================= //


        private String getKey() {

            // For an mp push, the key is from followed by the message, or only the message when
            // from is null. Otherwise it joins record id, JSON id and event, so a push with no
            // data gives "nullnullnull".
            if (hasMpMessage()) {

                return this.from == null ? mpMessage : this.from + this.mpMessage;
            } else {

                return this.recordId + this.jsonId + this.event;
            }
        }

        public String getId() {
            return this.recordId;
        }

        private boolean hasData(){
            return !TextUtils.isEmpty(data);
        }

        private boolean hasText(){
            return !TextUtils.isEmpty(text);
        }

        private boolean isSyncEvent(){

            // True for any of the four sync event names or for message type "1" through "5".
            return isSmsEvent() ||
                    isFaxEvent() ||
                    isCallRecordingEvent() ||
                    isVoicemailEvent() ||
                    isTypeFour() ||
                    isTypeTwo() ||
                    isTypeThree() ||
                    isTypeOne() ||
                    isTypeFive();
        }

        private boolean isTypeOne(){
            return "1".equals(messageType);

        }

        private boolean isTypeTwo(){
            return "2".equals(messageType);

        }

        private boolean isTypeThree(){
            return "3".equals(messageType);

        }

        private boolean isTypeFour(){
            return "4".equals(messageType);

        }

        private boolean isTypeFive(){
            return "5".equals(messageType);

        }

        private boolean isSipCall(){
            return "sipcall".equals(messageType);

        }

        private boolean isVoicemailEvent(){
            return "EVENT_VM".equals(event);
        }

        private boolean isCallRecordingEvent(){
            return "EVENT_CR".equals(event);
        }

        private boolean isFaxEvent(){
            return "EVENT_FAX".equals(event);

        }

        private boolean isSmsEvent(){
            return "EVENT_SMS".equals(event);

        }

        private boolean isCallHistoryEvent(){
            return "EVENT_CALL_HISTORY".equals(event);

        }

        private boolean isStopRingEvent(){
            return "EVENT_STOP_RING".equals(event);

        }

        private boolean isContactUpdateEvent(){
            return "EVENT_CONTACT_UPDATE".equals(event);

        }

        private boolean isAccountChangeEvent(){
            return "EVENT_ACCOUNT_CHANGE".equals(event);

        }

        private boolean isPasswordChangeEvent(){
            return "EVENT_PASSWORD_CHANGE".equals(event);

        }

        private boolean isSettingsUpdateEvent(){
            return "EVENT_SETTINGS_UPDATE".equals(event);

        }

        private boolean isMessageHistoryEvent(){
            return "EVENT_MESSAGE_HISTORY".equals(event);

        }

        private boolean hasMessageCode (){
            return !TextUtils.isEmpty(messageCode);
        }

        private boolean hasMpMessage (){
            return !TextUtils.isEmpty(mpMessage);
        }

        private String getMpMessage() {
            return this.mpMessage;
        }

        private String getMessageCode(){
            return this.messageCode;
        }

        public String getSipAddress() {
            return sipAddress;
        }

        private String getHttpListenerId() {
            return httpListenerId;
        }

        public String getRingDuration() {
            return ringDuration;
        }

    }

}
