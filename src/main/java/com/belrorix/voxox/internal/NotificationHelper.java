/*
 * Builds and posts the app's status-bar notifications: an inbox summary of unread inbound
 * messages, voicemail alerts, standalone new-message alerts, and ongoing and missed call notices.
 * Each kind uses a fixed notification id that its cancel method also uses. The inbox is rebuilt
 * from the database on every inbound non-voicemail message or refresh: updateInbox creates a fresh
 * builder and InboxStyle in fields, fillInbox and addInboxLine fill them and record the count and
 * tap target, and buildInboxNotification with attachContentIntent turn that state into the posted
 * notification. The inbox methods do work only on Jelly Bean or later, and they must run in that
 * order because they share these fields.
 */
package com.belrorix.voxox.internal;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneNumberUtils;

import com.csipsimple.api.SipCallSession;
import com.csipsimple.c.ai;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupMessage;
import com.belrorix.voxox.internal.datatypes.GroupMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.ui.VoxoxTabsActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.MessageHintUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

import java.util.List;

public class NotificationHelper {

	/**
	 * Holds the total number of inbound messages found by the last fillInbox, not just the five or
	 * fewer shown. It picks the style, the title and the tap target of the inbox notification.
	 */
	private int messageCount;
	/**
	 * Recreated by every updateInbox call, so lines from an earlier build never carry over into
	 * the next one.
	 */
	private Notification.InboxStyle inboxStyle;
	private Notification.Builder builder;
	/**
	 * Set by updateInboxTitle only when there is at least one message.
	 */
	private String inboxTitle;
	/**
	 * Sender and group of the first line shown in the inbox, written by addInboxLine. When a
	 * single message is shown, a tap opens that conversation.
	 */
	private String contactNumber;
	private String groupId;
	
	
	/**
	 * Outbound messages are ignored. A voicemail gets its own notification. Any other inbound type
	 * is not rendered from this object: it triggers a full inbox rebuild from the database, and
	 * the non-null message only marks the rebuild as a new arrival that may alert.
	 */
	public void notifyForMessage(Message2 uniMessage) {
		if (uniMessage.isInbound()) {
			if (Message2.MessageType.VOICEMAIL == uniMessage.getType()) {
				notifyVoicemail(uniMessage);
			} else {
				updateInbox(uniMessage);
			}
		}
	}
	
	/* Cancelation methods */

	public void cancelVoicemailNotification() {
		((NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(12);
	}
	
	/**
	 * Removes the notice that showOngoingCall posts under id 2 and also clears the app's in-call
	 * flag, so the two stay in step.
	 */
	public void cancelOngoingCallNotification() {
		NotificationManager notificationManager = (NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);
		
		VoxoxApp.getInstance().setInCallActive(false);
	}
	
	/**
	 * Id 3 is the id showMissedCall posts under.
	 */
	public void cancelMissedCallNotification() {
		((NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
	}
	
	/**
	 * Removes every notification this app posted, including the per-message ones from
	 * notifyNewMessage.
	 */
	public void cancelAllNotifications() {
		NotificationManager manager = (NotificationManager) VoxoxApp
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	/* Other public method */

	public void notifyNewMessage(Context context, int messageID, String ticker) {
		// Posts a standalone alert under the caller's id, separate from the inbox id 11. The
		// ticker text serves as both ticker and body, and the title is the new-message string
		// filled with the app name.
		postNotification(
				context,
                messageID,
				buildMessageNotification(context, context.getString(R.string.notify_new_message,
						context.getString(R.string.application_name)), ticker,
						ticker));
	}

	/**
	 * Rebuilds the inbox without a new arrival. updateInbox then blanks the ticker, posts even
	 * when the first message matches the active call, and cancels the inbox notification if no
	 * inbound messages remain.
	 */
	public void refreshInbox() {
		updateInbox(null);
	}

	/* Private methods */

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private Notification buildInboxNotification(Context context, int notificationId) {
        // Stays null below Jelly Bean; showInboxNotification checks for that and posts nothing.
        Notification result = null;
        if(DeviceInfo.isJellyBeanOrLater()) {
            Bitmap drawerIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.message_notification_drawer);

            // With one message no style is applied, so the content text that addInboxLine set for
            // that line is what shows.
            if(messageCount == 1) {
                builder.setStyle(null);
            }

            // With several messages the expanded view lists the lines, and the collapsed text
            // becomes "...", replacing the last line's text that addInboxLine set.
            if(messageCount > 1) {
                builder.setStyle(inboxStyle).setContentText("...");
            }

            // setOnlyAlertOnce keeps updates to an inbox notification that is already showing from
            // sounding again. updateInbox cancels id 11 first when a new message should alert.
            builder.setSmallIcon(R.drawable.message_notification_area).setLargeIcon(drawerIcon)
                    .setContentTitle(inboxTitle)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true).setOnlyAlertOnce(true);

            // Must run before build, because it sets the content intent on the same builder field.
            attachContentIntent(context, notificationId);
            result = builder.build();
        }
        return result;
	}

	private Notification buildMessageNotification(Context context, String title,
			String ticker, String content) {
		// Same look as the inbox notification, but built with the compat builder, with
		// BigTextStyle letting long content expand.
		Bitmap drawerIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.message_notification_drawer);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.message_notification_area).setLargeIcon(drawerIcon)
        .setContentTitle(title).setContentText(content).setTicker(ticker)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(content));

		// Request code 0 and no action. PendingIntents for VoxoxTabsActivity with the same request
		// code and action count as one, and FLAG_UPDATE_CURRENT makes the newest one replace their
		// extras.
		Intent contentIntent = new Intent(context, VoxoxTabsActivity.class);
		builder.setContentIntent(PendingIntent.getActivity(
				context,
				0,
				contentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));

		return builder.build();
	}

	private Notification buildVoicemailNotification(Context context, String contactNumber, 
			String contactName, String title, String ticker, String content) {
		Bitmap drawerIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.message_notification_drawer);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.message_notification_area).setLargeIcon(drawerIcon)
        .setContentTitle(title).setContentText(content).setTicker(ticker)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(content));

		Intent contentIntent = new Intent(context, VoxoxTabsActivity.class);
		// The action separates this PendingIntent from the plain VoxoxTabsActivity ones that also
		// use request code 0, so their updates do not overwrite the startTab extra.
		contentIntent.setAction("com.belrorix.voxox.ui.calls.RecentCallsActivity.INTENT_ACTION_NEW_VOICEMAIL_NOTIFICATION");
		// Passes the voicemail view id of recent calls as the tab to open.
		contentIntent.putExtra("startTab", R.id.recent_calls_voicemail);
		builder.setContentIntent(PendingIntent.getActivity(
				context,
				0,
				contentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));

		return builder.build();
	}


    /**
     * Show notification for a on going call
     * @param context the context to create service
     * @param call the call session
     */
    public void showOngoingCall(Context context, SipCallSession call,String httpListenerId) {
        CharSequence tickerText = context.getText(R.string.ongoing_call);
        long when = System.currentTimeMillis();
        // Every "sip:" in the value taken from the call session is replaced by "pushcall" before
        // it goes into the call_target extra.
        String callContact =  call.e().replace("sip:", "pushcall");

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setSmallIcon(android.R.drawable.stat_sys_phone_call);
        notification.setTicker( tickerText);
        notification.setWhen( when);
        notification.setOngoing( true);

        // Start Call , intent action
        Intent callActivity = new Intent("com.csipsimple.phone.action.INCALL");
        // Besides the session under call_info, the extras under GcmIntentService keys mark the
        // call as push-received and carry the listener id passed in.
        callActivity.putExtra("call_info", call);
        callActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        callActivity.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallNotificationReceived", true);
        callActivity.putExtra("call_target", callContact);
        callActivity.putExtra("com.belrorix.voxox.services.GcmIntentService.pushCallHttpListenerId", httpListenerId);
        if (call.i()) {
        	callActivity.putExtra("com.belrorix.voxox.services.GcmIntentService.consumed", true);
        }

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for this intent, so its extras
        // come from the current call rather than an older one.
        PendingIntent contentIntent = PendingIntent.getActivity( context, 0, callActivity, PendingIntent.FLAG_CANCEL_CURRENT );
        notification.setContentTitle(context.getText( R.string.ongoing_call ));
        // formatCallerNumber returns null when the caller id has no "@" after at least one
        // character, and then the unknown-caller text is shown.
        String personName = formatCallerNumber(call.e());
        
        if (personName == null) {
        	notification.setContentText( context.getString(R.string.unknown_caller_id));
        } else {
        	personName = ai.a( personName , context.getContentResolver() );
            notification.setContentText( personName );
        }
        
        notification.setContentIntent( contentIntent );        
        
        Notification n = notification.build();
        // FLAG_NO_CLEAR together with setOngoing keeps the user from dismissing the notice. Only a
        // cancel in code for id 2 or a cancelAll removes it.
        n.flags |= Notification.FLAG_NO_CLEAR;
        
        postNotification(context, 2, n);
    }

	/**
	 * Show notification for missed call
	 * @param context the context to create service
	 * @param call the call session
	 */
	public void showMissedCall(Context context, SipCallSession call) {
		CharSequence tickerText = context.getText( R.string.missed_call );
		long when = System.currentTimeMillis();
		
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setSmallIcon(android.R.drawable.stat_notify_missed_call);
        notification.setTicker(tickerText);
        notification.setWhen(when);
        notification.setOnlyAlertOnce( true );
        notification.setAutoCancel( true );
        notification.setDefaults( -1);
        
        // Tapping opens the call log through an action intent. FLAG_CANCEL_CURRENT again replaces
        // any earlier PendingIntent for it.
        Intent callLog = new Intent("com.csipsimple.phone.action.CALLLOG");
        callLog.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, callLog, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setContentTitle( context.getText( R.string.missed_call));
        String personName = formatCallerNumber(call.e());
        
        if (personName == null) {
            notification.setContentText( context.getString(R.string.unknown_caller_id));
        } else {
            personName = ai.a( personName , context.getContentResolver() );
            notification.setContentText( personName );
        }
        notification.setContentIntent( contentIntent );
        Notification n = notification.build();

        // Send notification
        postNotification(context, 3, n);
	}
	
	/**
	 * Formats the caller ID of a remote party to return the phone number only
	 * @param remoteParty the caller ID of the remote party
	 * @return the phone number of the remote party
	 */
	private String formatCallerNumber(String remoteParty) {

		int start = remoteParty.indexOf("@");
		String personName = null;
		// Returns null when there is no "@" or when it is the first character.
		if (start > 0) {
			// Example: "sip:+1 (555) 010-2000@host" keeps "sip:+1 (555) 010-2000", and stripping
			// non-digits leaves "15550102000", which is then passed to
			// PhoneNumberUtils.formatNumber.
			personName = remoteParty.substring(0, start).replaceAll("[^0-9]", "");
			personName = PhoneNumberUtils.formatNumber(personName);
		}

		return personName;
	}

	/**
	 * message is null for a refresh. For a new arrival the inbox is posted only if alertEnabled
	 * stayed true, that is, unless addInboxLine found the first message grouped with the active
	 * call. In that case the old inbox notification is cancelled first so that the re-post alerts
	 * again. A refresh always posts, but with an empty ticker.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateInbox(Message2 message) {
        if(DeviceInfo.isJellyBeanOrLater()) {
    		// Fresh flags for each build. fillInbox sets firstLine and alertEnabled before any
    		// line is added.
    		NotificationFlags flags = new NotificationFlags();
    		this.inboxStyle = new Notification.InboxStyle();
            this.builder = new Notification.Builder(VoxoxApp.getInstance());

    		this.fillInbox(flags);

    		if (null == message || flags.alertEnabled) {
    			if (null != message && true == flags.alertEnabled) {
    				((NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(11);
    			} else {
    				// For a refresh, replaces the ticker that addInboxLine set with an empty one.
    				builder.setTicker("");
    			}

    			this.updateInboxTitle();

    			// A zero count means no inbound messages remain, so notification 11 is removed
    			// instead of posting an empty one.
    			if (messageCount > 0) {
    				showInboxNotification();
    			} else {
    				((NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(11);
    			}
    		}
        }
	}

    /**
     * Example: 8 inbound messages give messageCount 8 and badge number 8. Lines are tried for the
     * first five messages (numberDisplayed 1 to 5), the sixth pass makes numberDisplayed 6 and
     * breaks, and the summary reads "+3 more". Messages that addInboxLine skips still use up one
     * of the five slots.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void fillInbox(NotificationFlags flags) {
        if(DeviceInfo.isJellyBeanOrLater()) {
    		List<Message2> messages = DatabaseManager.INSTANCE.getInboundMessages();
    		messageCount = messages.size();
    		builder.setNumber(messageCount);

    		int numberDisplayed = 0;
    		// we'll need to know if it's the first line we show
    		flags.firstLine = true;
    		// tells us if we alert for new message
    		flags.alertEnabled = true;
    		for (Message2 message : messages) {
    			if (++numberDisplayed > 5) {
    				break;
    			} else {
    				this.addInboxLine(message, flags);
    				// Only the first message decides alerting. If it was grouped, alertEnabled
    				// turns false and updateInbox posts nothing for this arrival.
    				if (1 == numberDisplayed && true == flags.grouped) {
    					flags.alertEnabled = false;
    				}
    			}
    		}

    		if (messageCount > 5) {
    			inboxStyle.setSummaryText("+" + (messageCount - 5) + " more");
    		}
        }
	}

	private void showInboxNotification() {
        VoxoxApp appInstance = VoxoxApp.getInstance();
        // Id 11 is the same id updateInbox cancels, and attachContentIntent also uses it as the
        // request code for the single-conversation PendingIntent.
        Notification notification = this.buildInboxNotification(appInstance, 11);
        if (null != notification) {
            postNotification(appInstance, 11, notification);
        }
	}

	/**
	 * Posts under id 12, which cancelVoicemailNotification clears. It then hands ContactManager
	 * the contact id (-1 when unknown) and the number cut to its last 10 digits.
	 */
	private void showVoicemailNotification(int contactId, String contactNumber, String contactName,
			String title, String ticker, String content) {
		Context context = VoxoxApp.getInstance();
		postNotification(context, 12, buildVoicemailNotification(context, contactNumber,
				contactName, title, ticker, content));
		
		ContactManager.INSTANCE.setCallInfo(contactId, PhoneNumbers.getLast10Digits(contactNumber));	
	}

	/**
	 * Posting under an id that is already showing replaces that notification instead of adding a
	 * second one.
	 */
	private void postNotification(Context context, int notificationId,
			Notification notification) {
		NotificationManager manager = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, notification);
	}

    /**
     * Chooses one of three tap targets. With more than one message it opens VoxoxTabsActivity with
     * action NewMessagesNotification. With one message but no recorded sender number or group it
     * opens plain VoxoxTabsActivity. Otherwise it opens the conversation in
     * UniversalMessagingActivity.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void attachContentIntent(Context context, int notificationId) {
        if(DeviceInfo.isJellyBeanOrLater()) {
            if(messageCount > 1) {
            	// If more than 1 message, take user to inbox
                Intent contentIntent = new Intent(context, VoxoxTabsActivity.class);
                contentIntent.setAction("NewMessagesNotification");

                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(resultPendingIntent);
            } else if (contactNumber == null && groupId == null) {
            	// If contactNumber and groupId are both null, just go to VoxoxTabsActivity
                Intent contentIntent = new Intent(context, VoxoxTabsActivity.class);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(resultPendingIntent);
            } else {
            	// Single message: take user to UniversalMessagingActivity to respond to it
                Intent contentIntent = new Intent(context, UniversalMessagingActivity.class);

                if (null != contactNumber) contentIntent.putExtra("ContactPhoneNumber", contactNumber);
                if (null != groupId) contentIntent.putExtra("MessageGroupId", groupId);

                // The back stack is built from the activity's declared parents, so pressing Back
                // from the opened conversation goes to its parent screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
                stackBuilder.addParentStack(UniversalMessagingActivity.class);
                stackBuilder.addNextIntent(contentIntent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(resultPendingIntent);
            }
        }
    }

    /**
     * Looks the sender up among the contacts. Without a match, the name falls back to the sender
     * with only plus and digits kept, and the id stays -1. No notification is shown while the
     * sender matches ContactManager's active call.
     */
    private void notifyVoicemail(Message2 voicemail) {
    	String contactNumber = voicemail.getSender();
    	int contactId = -1;
        Context context = VoxoxApp.getInstance();
        String contactName;
        
        PhoneNumber contact = DatabaseManager.INSTANCE.getContactByNumber(
                contactNumber, -1);
        if (contact != null) {
        	contactName = contact.getDisplayName(context);
        	contactId = contact.getAndroidId();
        } else {
        	contactName = PhoneNumbers.keepPlusAndDigits(contactNumber);
        }

		String title = context.getString(R.string.notify_new_voicemail,
				context.getString(R.string.application_name));
		
		if (!ContactManager.INSTANCE.matchesActiveCall(
				contactId, contactNumber, null)) {
			showVoicemailNotification(
					contactId, 
					contactNumber,
					contactName,
					title,
					buildTicker(contactName, voicemail.getBody(),
							context.getString(R.string.notify_ticker_new_voicemail)),
					buildLine(contactName, voicemail.getBody()));
		}
    }

	/**
	 * Example: 1 message gives the singular new-message title, and 2 or more give the plural one;
	 * both are filled with the app name.
	 */
	private void updateInboxTitle() {
		if (messageCount > 0) {
			Context context = VoxoxApp.getInstance();
			String appName = context.getString(R.string.application_name);
			
			inboxTitle = messageCount > 1 ? 
					context.getString(R.string.notify_new_messages, appName)
					: context.getString(R.string.notify_new_message, appName);
		}
	}

    /**
     * Adds one line for a message and, for the first line added, records the tap target and the
     * ticker. A non-group message with no sender adds nothing. The name comes from the group
     * record (a generic group label if the group is unknown), else the contact's display name,
     * else the sender with only plus and digits kept.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addInboxLine(Message2 message, NotificationFlags flags) {
        if(DeviceInfo.isJellyBeanOrLater()) {
            String contactNumber = message.getSender();
            if (null != contactNumber || message.isGroupMessage()) {
                Context context = VoxoxApp.getInstance();

                // Hint for the body, used when the message has no translation.
                String displayText = this.buildSenderName(message, context);

                String contactName = null;
                int contactId = -1;
                String groupId = null;

                PhoneNumber contact = DatabaseManager.INSTANCE.getContactByNumber(
                        contactNumber, -1);

                if(message.isGroupMessage()) {
                    groupId = ((GroupMessage2) message).getGroupId();
                    GroupInfo groupInfo = DatabaseManager.INSTANCE.getGroupById(groupId);
                    if(null == groupInfo) {
                        contactName = context.getString(R.string.prompt_group_messages);
                    } else {
                        contactName = groupInfo.getName();
                    }
                } else if (null != contact) {
                    contactName = contact.getDisplayName(context);
                    contactId = contact.getAndroidId();
                } else {
                    contactName = PhoneNumbers.keepPlusAndDigits(contactNumber);
                }

                // grouped stays true only when the message matches the active call and is not a
                // RECORDCALLS message. Such a message gets no line at all.
                flags.grouped = true;
                if(!ContactManager.INSTANCE.matchesActiveCall(contactId, contactNumber, groupId)
                        || Message2.MessageType.RECORDCALLS == message.getType()) {
                    flags.grouped = false;
                    String line = buildLine(contactName, null != message.getTranslation()
                            ? message.getTranslation() : displayText);

                    // Only the first added line sets the ticker and the stored contactNumber and
                    // groupId, so they belong to the first message listed. A FAX gets the fax
                    // ticker prefix instead of the message one.
                    if( true == flags.firstLine) {
                        this.contactNumber = contactNumber;
                        this.groupId = groupId;

                        String ticker = buildTicker(contactName, null != message.getTranslation()
                                ? message.getTranslation() : displayText,
                                Message2.MessageType.FAX == message.getType() ?
                                        context.getString(R.string.notify_ticker_new_fax)
                                        : context.getString(R.string.notify_ticker_new_message));
                        builder.setTicker(ticker);
                        if(true == flags.firstLine) {
                            flags.firstLine = false;
                        }
                    }

                    inboxStyle.addLine(line);
                    // Each added line overwrites the content text, so it ends as the last line
                    // added. buildInboxNotification keeps it only when there is a single message.
                    builder.setContentText(line);
                }
            }
        }
	}

    /**
     * Builds the hint text for the message body; for group messages the body is extracted first
     */
    private String buildSenderName(Message2 message, Context context){
        return message.isGroupMessage() ? MessageHintUtils.getHintForMessage(
                GroupMessage.extractBody(message.getBody(), true),
                message.getType(), context)
                : MessageHintUtils.getHintForMessage(
                message.getBody(),
                message.getType(), context);
    }

    /**
     * Example: messageType "New message", contactName "Office" and hint "Call me" give "New
     * message", the notify_ticker_from string and "Office: Call me", joined by spaces. An empty
     * hint drops the colon and the hint, and a null name is replaced by the unknown-contact
     * string. hint must be non-null.
     */
    private String buildTicker(String contactName, String hint, String messageType) {
		Context context = VoxoxApp.getInstance();
		String result;
		if (!hint.isEmpty()) {
			if (null != contactName) {
				result = messageType + " " 
						+ context.getString(R.string.notify_ticker_from) + " "
						+ contactName + ": " + hint;
			} else {
				result = messageType + " " 
						+ context.getString(R.string.notify_ticker_from) + " "
						+ context.getString(R.string.contact_unknown_name) + ": " + hint;
			}
		} else {
			if (null != contactName) {
				result = messageType + " " 
						+ context.getString(R.string.notify_ticker_from) + " "
						+ contactName;
			} else {
				result = messageType + " " 
						+ context.getString(R.string.notify_ticker_from) + " "
						+ context.getString(R.string.contact_unknown_name);
			}
		}
		
		return result;
	}
	
	/**
	 * Follows the same rules as buildTicker without the type prefix. "Office" and "Call me" give
	 * "Office: Call me", an empty hint gives just the name, and a null name becomes the
	 * unknown-contact string. hint must be non-null.
	 */
	private String buildLine(String contactName, String hint) {
		Context context = VoxoxApp.getInstance();
		String result;
		if (!hint.isEmpty()) {
			if (null != contactName) {
				result = contactName + ": " + hint;
			} else {
				result = context.getString(R.string.contact_unknown_name) + ": " + hint;
			}
		} else {
			if (null != contactName) {
				result = contactName;
			} else {
				result = context.getString(R.string.contact_unknown_name);
			}
		}
		
		return result;
	}

	/**
	 * Per-build state shared by fillInbox, addInboxLine and updateInbox. firstLine means no line
	 * has been added yet, grouped tells whether the last message handled matched the active call,
	 * and alertEnabled tells whether updateInbox may post for a new arrival.
	 */
	private static class NotificationFlags {
    	private boolean alertEnabled;
    	private boolean grouped;
    	private boolean firstLine;
    }

}
