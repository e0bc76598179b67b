/*
 * Runs the user session across XMPP, SIP, GCM and the local database as a single enum instance.
 * login initialises the database, starts the message sync, services and account fetch, and
 * re-registers GCM when the session is stale. reconnect resyncs and resends pending messages once
 * setXmppManager has stored the connection manager. logout broadcasts the event, then tears the
 * session down and restarts the main screen. The XMPP manager is the only state it holds, and it
 * is null until setXmppManager runs.
 */
package com.belrorix.voxox.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.protocols.xmpp.XmppConnectionManager;
import com.belrorix.voxox.services.GetCompanyUserOptionsIntentService;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.http.AccountFetchTask;
import com.belrorix.voxox.utils.http.PhoneRegistrationTask;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

public enum SessionManager2 {
	INSTANCE;

	/**
	 * Null until setXmppManager runs. While it is null, reconnect throws and the receipt, presence
	 * and avatar methods do nothing.
	 */
	private XmppConnectionManager xmppManager;

	public void login(SipManager.ProfileMode profileMode) {
		Context context = VoxoxApp.getInstance();
		DatabaseManager.INSTANCE.initializeDatabase(context);
        MessagesManager.INSTANCE.syncMessages(context);
		context.startService( new Intent(context, GetCompanyUserOptionsIntentService.class));
		SipManager.INSTANCE.applyProfileMode(profileMode);
		// Called on every login, but it acts only when the session is stale.
		unregisterGcm(context);

        new AccountFetchTask(VoxoxApp.getInstance()).execute();
        startXmppService(context);

        // If onboarding is not complete, load the user's contacts locally
		boolean onboardingComplete = SessionManager.INSTANCE.isOnBoardingComplete(context);
		// Without completed onboarding, the user's contacts are loaded here; reconnect syncs
		// contacts only after onboarding is complete.
		if (!onboardingComplete) {
			ContactManager.INSTANCE.startLoadUsersContacts(VoxoxApp.getInstance());
		}
	}

	/**
	 * Assigned before stopXmpp runs, so the presence that stopXmpp sends goes through this new
	 * manager.
	 */
	public void setXmppManager(XmppConnectionManager xmppManager) {
		this.xmppManager = xmppManager;

		// Stop any existing XMPP service
		stopXmpp();

		// Bring messages up to date with the server
		MessagesManager.INSTANCE.syncMessages(VoxoxApp.getInstance());
	}
	/**
	 * Re-connects to the service.
	 */
	public void reconnect() {
        // reconnect requires a prior setXmppManager call.
        if (null == xmppManager) {
            throw new IllegalStateException("mXmppManager is null");
        }

		// Stop any existing XMPP service
		stopXmpp();

		// Bring messages up to date with the server
		MessagesManager.INSTANCE.syncMessages(VoxoxApp.getInstance());
		
		// Sync contacts if not skipped and onboarding is complete
		if (!SessionManager.INSTANCE.shouldSkipContactSync(VoxoxApp.getInstance()) &&
				SessionManager.INSTANCE.isOnBoardingComplete(VoxoxApp.getInstance())) {
	        ContactManager.INSTANCE.startSyncContacts(VoxoxApp.getInstance());
		}

		// Runs last, after the message sync and the contact sync start.
		resendPendingMessages();
	}
	
	public void handleMessage(Message message) {
		if (null != xmppManager) xmppManager.processReceipt(message);
	}

	/**
	 * Marks all pending outbound messages as scheduled and sends them again.
	 */
	private void resendPendingMessages() {
		// Works in two passes: every pending outbound row is set to SCHEDULED in the database
		// before the first message is handed to processOutgoing with status SCHEDULED. Rows are
		// addressed by timestamp. An empty list does nothing.
		List<Message2> pendingToSent = DatabaseManager.INSTANCE.getMessagesByStatusAndDirection(Message2.MessageStatus.PENDING, Message2.Direction.OUTBOUND);
		if (!pendingToSent.isEmpty()) {
			for (Message2 pendingMessage : pendingToSent) {
				DatabaseManager.INSTANCE.updateMessageStatus(pendingMessage.getTimestamp(), Message2.MessageStatus.SCHEDULED);
			}
			for (Message2 pendingMessage : pendingToSent) {
				MessagesManager.INSTANCE.processOutgoing(VoxoxApp.getInstance(), pendingMessage.withStatus(Message2.MessageStatus.SCHEDULED));
			}
		}
	}

	/**
	 * Acts on the first update or once onboarding is complete: it resets onboarding, disables
	 * notifications and reloads contacts. Otherwise nothing changes.
	 */
	public void updateSession(boolean firstUpdate) {
		Context context = VoxoxApp.getInstance();
		if (firstUpdate || SessionManager.INSTANCE.isOnBoardingComplete(VoxoxApp.getInstance())) {
			SessionManager.INSTANCE.resetOnBoardingComplete(context);
			SessionManager.INSTANCE.setNotificationsEnabled(context, false);
			
			ContactManager.INSTANCE.startLoadUsersContacts(VoxoxApp.getInstance());
		}
	}

	public void startXmppService(Context context) {
		Intent xmppService = new Intent(context, XmppService.class);
		context.startService( xmppService );
	}

	/**
	 * Clears the session and restarts at VoxoxTabsActivity
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void clearSessionAndRestart() {
		Context context = VoxoxApp.getInstance();
		//restore session
		SessionManager.INSTANCE.restoreSession();
		//clear notifications
		NotificationHelper helper = new NotificationHelper();
		helper.cancelAllNotifications();
		//stop xmpp service
		context.stopService( new Intent(context, XmppService.class) );
		// FLAG_ACTIVITY_CLEAR_TASK works only together with NEW_TASK and drops the existing task,
		// so the old session's screens are gone. Before Honeycomb only NEW_TASK is set.
		Intent onboardingIntent = new Intent(context, VoxoxTabsActivity.class);
		onboardingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(DeviceInfo.isHoneycombOrLater()) {
            onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(onboardingIntent);
		
		DatabaseManager.INSTANCE.resetDatabase(context);
	}

	/**
	 * Only sends presence through the stored manager, and does nothing while none is set.
	 */
	public void stopXmpp() {
		if (null != this.xmppManager) {
			this.xmppManager.sendPresence();
		}
	}

	/**
	 * The broadcast goes out before the teardown, so local listeners hear of the logout while the
	 * session data and the database still exist. GcmRegistrationTask also calls this when
	 * registration fails.
	 */
	public void logout() {
        // Notify local listeners of the logout
        Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);

        this.clearSessionAndRestart();
    }
	
    /**
     * Returns null while no XMPP manager is set.
     */
    public Bitmap getAvatar(Context context) {
        Bitmap result = null;

        if (null != this.xmppManager) {
            result = this.xmppManager.getOwnAvatar();
        }

        return result;
    }

    public void setAvatar(Bitmap avatar) {
        if (null != this.xmppManager) {
            this.xmppManager.setOwnAvatar(avatar);
        }
    }
	
	private void unregisterGcm(Context context) {
		// For a stale session, a non-empty old key is first unregistered with the server, then a
		// new GCM registration starts. An empty or null key skips only the unregister step.
		if (SessionManager.INSTANCE.isSessionStale(context)) {
			String sessionKey = SessionManager.INSTANCE.getSessionKey(context);
			if (!TextUtils.isEmpty(sessionKey)) {
				new PhoneRegistrationTask(context, sessionKey, PhoneRegistrationTask.RegistrationType.UNREGISTER).execute();
			}
			registerGcm();
		}
	}

	private void registerGcm() {
		VoxoxApp voxoxApp = VoxoxApp.getInstance();
		// Passes this instance so the task can call logout if registration fails. The three nulls
		// fill the Void varargs.
		new GcmRegistrationTask(this, voxoxApp).execute(null, null, null);
	}
}
