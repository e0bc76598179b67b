/*
 * Binds rows of a message cursor into chat-bubble list items, choosing an incoming, outgoing or
 * full-width "well" layout per row and filling it by message kind: text, voicemail, image or
 * video, fax, location or contact card. bindView also builds each row's long-press menu in one
 * shared list, which every long-click listener copies. For new incoming rows it marks the message
 * read and sends an XMPP display receipt through the connection manager supplied by
 * setConnectionManager. Nested click listeners open media, maps, fax PDFs and vCards, downloading
 * the file first when it is absent and handing the result back through a handler.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.MessageCursor2;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.internal.datatypes.FaxMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.Direction;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.RecordedCall;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.protocols.xmpp.XmppConnectionManager;
import com.belrorix.voxox.ui.calls.VoicemailDetailFragment;
import com.belrorix.voxox.ui.messages.DisplayMediaFileActivity;
import com.belrorix.voxox.ui.messages.MessageOptionsDialogFragment;
import com.belrorix.voxox.ui.messages.MessageOptionsDialogFragment.MessageOption;
import com.belrorix.voxox.ui.messages.MyLocationMapFragmentActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.ui.views.EllipsizingTextView;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.DownloadTask;
import com.belrorix.voxox.utils.http.FileDownloadTask;
import com.belrorix.voxox.ui.helpers.AvatarHelper;
import com.voicepass.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.receipts.DisplayReceipt;
import org.jid.util.JidUtils;

/**
 * bindView casts its cursor to MessageCursor2 without checking, so the cursor given to this
 * adapter must be of that type or binding throws ClassCastException.
 */
public class UniversalMessagingAdapter extends SimpleCursorAdapter {
   final FragmentActivity activity;
   private final LayoutInflater inflater;
   /**
    * Used for every incoming row while non-null. setContactAvatar can replace it later, and when
    * it is null, bindView falls back to a sender label or a drawable.
    */
   private Bitmap contactAvatar;
   private final Bitmap ownAvatar;
   private boolean linkifyEnabled = true;
   private final UniversalMessagingActivity.ConversationState conversation;
   /**
    * Scratch list rebuilt at the start of every bindView. Each MessageLongClickListener copies it,
    * so clearing it for the next row leaves menus already handed out unchanged.
    */
   private final List<MessageOption> menuItems = new ArrayList(2);
   private VoicemailDetailFragment messageDialog;
   final MessageActionListener listener;
   /**
    * Static, so it is shared by all adapter instances: each constructor overwrites it, and the
    * static MediaClickListener reads whatever value was written last.
    */
   private static String contactDisplayTitle;
   /**
    * Stays null until setConnectionManager is called. While it is null, bindView only logs a
    * warning instead of sending display receipts.
    */
   private XmppConnectionManager connectionManager;
   /**
    * Default drawable for the incoming bubble, taken from the style list built with index 1.
    */
   private int incomingBubbleResId;
   /**
    * Drawable always used for the outgoing bubble, taken from the style list built with index 0.
    */
   private int outgoingBubbleResId;
   private ChatBubbleList incomingBubbleStyle;
   private ChatBubbleList outgoingBubbleStyle;
   private ChatBubbleList senderBubbleStyle;

   // Accessor used by ItemClickListener to open the message dialog.
   static void access$2600(UniversalMessagingAdapter adapter, View view, MessageCursor2 cursor) {
      adapter.showMessageDialog(view, cursor);
   }

   /**
    * Passing 0 as the CursorAdapter flags registers no content observer and no auto-requery, so
    * the owner must swap or change the cursor to show new messages. The own avatar and the display
    * title are read once here.
    */
   public UniversalMessagingAdapter(FragmentActivity context, int layout, Cursor c, String[] from, int[] to, Bitmap contactAvatar, UniversalMessagingActivity.ConversationState conversation, MessageActionListener listener) {
      super(context, layout, c, from, to, 0);
      this.activity = context;
      this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.contactAvatar = contactAvatar;
      this.ownAvatar = SessionManager2.INSTANCE.getAvatar(context);
      this.conversation = conversation;
      contactDisplayTitle = this.conversation.getDisplayTitle();
      this.senderBubbleStyle = new ChatBubbleList(this.mContext, 0);
      this.outgoingBubbleStyle = new ChatBubbleList(this.mContext, 1);
      this.incomingBubbleStyle = new ChatBubbleList(this.mContext, 2);
      // The sender style (index 0) supplies the outgoing resource and the outgoing style (index 1)
      // supplies the incoming default. The style built with index 2 is only used for lookups by
      // name in setBubbleBackground.
      this.outgoingBubbleResId = this.senderBubbleStyle.getSelectedDrawable();
      this.incomingBubbleResId = this.outgoingBubbleStyle.getSelectedDrawable();
      this.listener = listener;
   }

   public void setConnectionManager(XmppConnectionManager connectionManager) {
      this.connectionManager = connectionManager;
   }

   public void setContactAvatar(Bitmap contactAvatar) {
      this.contactAvatar = contactAvatar;
   }

   /**
    * The incoming bubble normally gets incomingBubbleResId. When the flag is true and a style name
    * is given, it gets the drawable that incomingBubbleStyle maps to that name instead. The
    * outgoing bubble always gets outgoingBubbleResId. bindView passes true only for incoming group
    * messages, so every other row keeps the default incoming drawable.
    */
   private void setBubbleBackground(UniversalMessagingAdapter.ViewHolder holder, boolean isOutgoing, String bubbleStyle) {
      int bubbleResId = this.incomingBubbleResId;
      if(isOutgoing) {
         if(!TextUtils.isEmpty(bubbleStyle)) {
            bubbleResId = this.incomingBubbleStyle.getDrawableForName(bubbleStyle);
         }
      }

      holder.incomingBubble.setBackgroundResource(bubbleResId);
      holder.outgoingBubble.setBackgroundResource(this.outgoingBubbleResId);
   }

   /**
    * Every row inflates the same layout, which holds both the incoming and the outgoing views.
    * bindView only toggles their visibility, so a recycled view can serve either direction.
    */
   public View newView(Context context, Cursor cursor, ViewGroup parent) {
      // Inflated with a null parent, so layout params declared on the root element of the layout
      // are not applied here.
      View view = this.inflater.inflate(R.layout.universal_messages_message_item, (ViewGroup)null);
      UniversalMessagingAdapter.ViewHolder holder = new UniversalMessagingAdapter.ViewHolder();
      holder.incomingMessageLayout = (LinearLayout)view.findViewById(R.id.UniversalMessaging_incoming_message_layout);
      holder.outgoingMessageLayout = (RelativeLayout)view.findViewById(R.id.UniversalMessaging_outgoing_message_layout);
      holder.outgoingBubble = (RelativeLayout)view.findViewById(R.id.UniversalMessaging_outgoing_chat_bubble);
      holder.incomingBubble = (RelativeLayout)view.findViewById(R.id.UniversalMessaging_incoming_chat_bubble);
      holder.incomingProgress = (ProgressBar)view.findViewById(R.id.UniversalMessaging_incoming_view_download_progressbar);
      holder.outgoingProgress = (ProgressBar)view.findViewById(R.id.UniversalMessaging_outgoing_view_download_progressbar);
      holder.statusText = (TextView)view.findViewById(R.id.UniversalMessaging_message_status);
      holder.infoText = (TextView)view.findViewById(R.id.UniversalMessaging_message_info);
      holder.statusImage = (ImageView)view.findViewById(R.id.UniversalMessage_message_status_image);
      holder.incomingStatusText = (TextView)view.findViewById(R.id.UniversalMessaging_incoming_message_status);
      holder.incomingBodyText = (TextView)view.findViewById(R.id.UniversalMessaging_incoming_message_body);
      holder.outgoingBodyText = (TextView)view.findViewById(R.id.UniversalMessaging_outgoing_message_body);
      // Automatic linking is switched off so that bindView alone decides when Linkify runs,
      // through linkifyEnabled.
      holder.incomingBodyText.setAutoLinkMask(0);
      holder.outgoingBodyText.setAutoLinkMask(0);
      holder.outgoingMediaThumb = (ImageView)view.findViewById(R.id.UniversalMessaging_outgoing_view_media_thumbnail);
      holder.incomingMediaThumb = (ImageView)view.findViewById(R.id.UniversalMessaging_incoming_view_media_thumbnail);
      holder.voicemailControls = (ImageView)view.findViewById(R.id.UniversalMessaging_voicemail_controls);
      holder.truncatedText = (TextView)view.findViewById(R.id.UniversalMessaging_truncated);
      holder.voicemailBodyText = (EllipsizingTextView)view.findViewById(R.id.UniversalMessaging_voicemail_message_body);
      holder.incomingPhoto = (ImageView)view.findViewById(R.id.UniversalMessaging_incoming_photo);
      holder.outgoingPhoto = (ImageView)view.findViewById(R.id.UniversalMessaging_outgoing_photo);
      holder.incomingPhotoText = (TextView)view.findViewById(R.id.UniversalMessaging_incoming_photo_text);
      holder.outgoingPhotoText = (TextView)view.findViewById(R.id.UniversalMessaging_outgoing_photo_text);
      holder.wellMessage = view.findViewById(R.id.UniversalMessaging_well_message);
      holder.wellMessageText = (TextView)view.findViewById(R.id.UniversalMessaging_well_message_text);
      holder.dateDivider = view.findViewById(R.id.UniversalMessaging_date_divider);
      holder.dateDividerText = (TextView)view.findViewById(R.id.UniversalMessaging_date_divider_text);
      // The holder is stored as the view tag, and bindView reads it back instead of repeating the
      // findViewById lookups.
      view.setTag(holder);
      return view;
   }

   /**
    * Compares the last 10 digits of the two numbers. When they match, it hides the name and shows
    * the unknown-number image. Otherwise it hides the image and shows the avatar text that
    * AvatarHelper derives from the number.
    */
   private void bindSenderLabel(Context context, String number, String myNumber, TextView senderName, ImageView senderPhoto) {
      String myNumberSearchString = PhoneNumbers.getLast10Digits(number);
      String myDialString = PhoneNumbers.getLast10Digits(myNumber);
      if(myNumberSearchString.equals(myDialString)) {
         senderName.setVisibility(View.GONE);
         senderPhoto.setVisibility(View.VISIBLE);
         senderPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.message_unknown_number));
      } else {
         String senderTitle = AvatarHelper.getAvatarText(number, context);
         senderPhoto.setVisibility(View.GONE);
         senderName.setVisibility(View.VISIBLE);
         senderName.setText(senderTitle);
      }

   }

   /**
    * Reads the current row by column name, not through the cursor's typed getters, and packs it
    * into a RecordedCall for the detail dialog. The cursor must already be on the wanted row.
    */
   private RecordedCall buildMessage(MessageCursor2 cursor) {
      int toDidIndex = cursor.getColumnIndex("to_did");
      int fromDidIndex = cursor.getColumnIndex("from_did");
      int idIndex = cursor.getColumnIndex("_id");
      int messageIdIndex = cursor.getColumnIndex("message_id");
      int directionIndex = cursor.getColumnIndex("direction");
      int timestampIndex = cursor.getColumnIndex("timestamp");
      int durationIndex = cursor.getColumnIndex("duration");
      int serverTimestampIndex = cursor.getColumnIndex("server_timestamp");
      int msgTypeIndex = cursor.getColumnIndex("type");
      int statusIndex = cursor.getColumnIndex("status");
      int translatedIndex = cursor.getColumnIndex("translated");
      int bodyIndex = cursor.getColumnIndex("body");
      String toDid = cursor.getString(toDidIndex);
      String fromDid = cursor.getString(fromDidIndex);
      int id = cursor.getInt(idIndex);
      String messageId = cursor.getString(messageIdIndex);
      Direction direction = Message2.directionFromOrdinal(cursor.getInt(directionIndex));
      long timestamp = cursor.getLong(timestampIndex);
      long duration = cursor.getLong(durationIndex);
      long serverTimestamp = cursor.getLong(serverTimestampIndex);
      MessageType msgType = Message2.typeFromOrdinal(cursor.getInt(msgTypeIndex));
      Message2.MessageStatus status = Message2.statusFromOrdinal(cursor.getInt(statusIndex));
      String translated = cursor.getString(translatedIndex);
      String body = cursor.getString(bodyIndex);
      // Inbound rows use the sender's number and all others use the recipient's. If a SIP user
      // part can be extracted, it replaces the full address before the contact lookup.
      String contactNumber = Direction.INBOUND == direction?fromDid:toDid;
      String localNumber = AppUtils.extractSipUser(contactNumber);
      if(!TextUtils.isEmpty(localNumber)) {
         contactNumber = localNumber;
      }

      PhoneNumber phoneNumber = null;
      // The lookup is skipped for a null number, leaving the category null in the built entry.
      if(contactNumber != null) {
         String stripped = PhoneNumbers.keepPlusAndDigits(contactNumber);
         phoneNumber = ContactManager.INSTANCE.findContact(stripped, -1);
      }

      // Fields map as follows: title is to_did, subtitle is from_did, category is the matched
      // contact, priority is _id, createdAt is server_timestamp, updatedAt is duration, and level
      // is the type ordinal. Code reading the entry must use the same mapping.
      RecordedCall entry = (new RecordedCall.Builder())
              .setTitle(toDid)
              .setSubtitle(fromDid)
              .setCategory(phoneNumber)
              .setPriority(id)
              .setCreatedAt(serverTimestamp)
              .setUpdatedAt(duration)
              .setMessageId(messageId)
              .setDirection(direction)
              .setLocalTimestamp(timestamp)
              .setLevel(msgType.ordinal())
              .setStatus(status)
              .setTranslatedBody(translated)
              .setBody(body)
              .build();
      return entry;
   }

   /**
    * The view tag must be the Integer row position that bindView sets on voicemail bubbles. The
    * cursor is moved to that row before buildMessage reads it, so its position changes as a side
    * effect.
    */
   void showMessageDialog(View view, MessageCursor2 cursor) {
      int mCursorPosition = ((Integer)view.getTag()).intValue();
      cursor.moveToPosition(mCursorPosition);
      RecordedCall entry = this.buildMessage(cursor);
      this.messageDialog = new VoicemailDetailFragment(entry, new ForwardingCallListener(this), true);
      this.messageDialog.show(this.activity.getSupportFragmentManager(), (String)null);
   }

   /**
    * Runs for every visible row, possibly many times per row. Each visibility, text and listener
    * is set on every path because the holder comes from a recycled view that may have shown any
    * other message kind or direction.
    */
   public void bindView(View view, Context context, Cursor c) {
      MessageCursor2 cursor = (MessageCursor2)c;
      UniversalMessagingAdapter.ViewHolder holder = (UniversalMessagingAdapter.ViewHolder)view.getTag();
      holder.position = cursor.getPosition();
      String body = cursor.getDecodedBody();
      String htmlBody = cursor.getHtmlText(context);
      Spanned sbody = Html.fromHtml(htmlBody);
      long serverTimestamp = cursor.getServerTimestamp();
      long timestamp = cursor.getTimestamp();
      // Rounded or named bubble styles apply only to incoming messages in a group conversation.
      // The bubble colour name comes from the row.
      boolean isRoundBubbleNeeded = cursor.isGroupMessage() && cursor.isIncoming();
      String bubbleString = cursor.getColor();
      this.setBubbleBackground(holder, isRoundBubbleNeeded, bubbleString);
      // The delete option is always first. Later branches may add COPY_MESSAGE or RESEND_MESSAGE,
      // giving at most two entries.
      this.menuItems.clear();
      this.menuItems.add(MessageOption.DELETE_MESSAGE);
      // Rich messages hide both bubble layouts and show only the full-width text, so no long-click
      // menu or read handling is attached to them.
      if(cursor.isRichMessageAvailable()) {
         holder.incomingMessageLayout.setVisibility(View.GONE);
         holder.outgoingMessageLayout.setVisibility(View.GONE);
         holder.wellMessage.setVisibility(View.VISIBLE);
         holder.wellMessageText.setText(cursor.getRichText(context));
      } else if(cursor.isIncoming()) {
         holder.incomingMessageLayout.setVisibility(View.VISIBLE);
         holder.outgoingMessageLayout.setVisibility(View.GONE);
         holder.wellMessage.setVisibility(View.GONE);
         String timestampString = AppUtils.formatTime(cursor.getServerTimestamp());
         // For example, if the type label were "Voicemail" and the formatted time "3:05 PM", the
         // status would read " Voicemail 3:05 PM". Other incoming rows show only " 3:05 PM".
         if(cursor.isVoiceOrRecord() && !cursor.hasAttachment()) {
            String description = String.format("%s %s", new Object[]{cursor.getTypeLabel(this.mContext), timestampString});
            holder.incomingStatusText.setText(String.format(" %s", new Object[]{description}));
         } else {
            holder.incomingStatusText.setText(String.format(" %s", new Object[]{timestampString}));
         }

         holder.incomingProgress.setVisibility(View.GONE);
         // Fallback order: the contact bitmap first. With no chat contact, it uses a label derived
         // from the display title, or the unknown-number image when that title is empty. Otherwise
         // it uses the avatar_gm drawable.
         if(this.contactAvatar != null) {
            holder.incomingPhoto.setImageBitmap(this.contactAvatar);
         } else if(!this.conversation.hasChatContact()) {
            String senderNumber = this.conversation.getDisplayTitle();
            if(!TextUtils.isEmpty(senderNumber)) {
               String myNumber = this.conversation.getPhoneNumber();
               this.bindSenderLabel(context, senderNumber, myNumber, holder.incomingPhotoText, holder.incomingPhoto);
            } else {
               holder.incomingPhoto.setImageResource(R.drawable.message_unknown_number);
            }
         } else {
            holder.incomingPhoto.setImageResource(R.drawable.avatar_gm);
         }

         boolean isVoicemail = cursor.isVoicemail();
         if(!isVoicemail) {
            holder.voicemailControls.setVisibility(View.GONE);
            holder.truncatedText.setVisibility(View.GONE);
            holder.voicemailBodyText.setVisibility(View.GONE);
            holder.incomingBodyText.setVisibility(View.VISIBLE);
            // linkifyEnabled is a field, not a local. Voicemail rows set it false and other
            // incoming rows set it true. Outgoing and rich rows leave it unchanged, so they keep
            // the value from the previously bound row.
            this.linkifyEnabled = true;
         }

         if(isVoicemail) {
            this.linkifyEnabled = false;
            holder.voicemailControls.setVisibility(View.VISIBLE);
            holder.voicemailBodyText.setVisibility(View.VISIBLE);
            holder.incomingBodyText.setVisibility(View.GONE);
            // A finished transcription with no body shows an error text instead of an empty box. A
            // transcription that is still pending leaves the body null.
            if(body == null && cursor.isTranscriptionDone()) {
               body = context.getString(R.string.error_transcript_not_available);
            }

            holder.voicemailBodyText.setText(body);
            holder.voicemailBodyText.setMaxLines(3);
            // The ellipsize listener and the text click listener receive this row's holder and
            // cursor, so a truncation change or tap acts on the bound row.
            holder.voicemailBodyText.addListener(new EllipsizeStateListener(this, holder));
            holder.voicemailBodyText.setOnClickListener(new TextSelectionClickListener(this, cursor));
            holder.incomingMediaThumb.setOnClickListener(null);
            holder.incomingMediaThumb.setVisibility(View.GONE);
            // Only voicemail bubbles get this Integer tag and the ItemClickListener, which
            // showMessageDialog relies on to find the row again.
            holder.incomingBubble.setTag(Integer.valueOf(holder.position));
            holder.incomingBubble.setOnClickListener(new ItemClickListener(this, cursor));
         } else if(cursor.isImageOrVideo()) {
            holder.incomingBodyText.setVisibility(View.GONE);
            String mediaPath = cursor.getThumbnailLocal();
            // Paths of two characters or fewer count as missing. The placeholder is shown and a
            // download is requested by the message's local timestamp.
            if(mediaPath != null && mediaPath.length() > 2) {
               Uri uri = Uri.fromFile(new File(mediaPath));
               holder.incomingMediaThumb.setImageURI(uri);
            } else {
               holder.incomingMediaThumb.setImageResource(R.drawable.message_media_default);
               MessagesManager.INSTANCE.downloadAttachmentById(timestamp);
            }

            holder.incomingMediaThumb.setVisibility(View.VISIBLE);
            holder.incomingMediaThumb.setOnClickListener(new MediaClickListener(context, timestamp, cursor.getRichData()));
            // The size is set again on each bind because fax and contact rows set WRAP_CONTENT on
            // this same thumbnail view, and a recycled row would otherwise keep that size.
            holder.outgoingMediaThumb.getLayoutParams().height = (int)context.getResources().getDimension(R.dimen.richdataThumbnailSize);
            holder.outgoingMediaThumb.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.richdataThumbnailSize);
         } else if(cursor.isFax()) {
            holder.incomingBodyText.setVisibility(View.GONE);
            holder.incomingMediaThumb.setImageResource(R.drawable.fax_message_fax);
            holder.incomingMediaThumb.setVisibility(View.VISIBLE);
            holder.incomingMediaThumb.setOnClickListener(new FaxDownloadClickListener(context, holder, timestamp));
            holder.outgoingMediaThumb.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.outgoingMediaThumb.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.outgoingMediaThumb.setPadding(0, 0, 13, 0);
         } else if(cursor.isLocation()) {
            String description = cursor.getRichBodyText();
            if(description.length() > 0) {
               // Drops one trailing newline (char 10). For example, "12 Main St\n" becomes "12
               // Main St". An empty address falls back to formatted coordinates.
               if(description.charAt(description.length() - 1) == 10) {
                  description = description.substring(0, description.length() - 1);
               }
            } else {
               description = MyLocationMapFragmentActivity.formatCoordinates(context, cursor.getLatitude(), cursor.getLongitude());
            }

            holder.incomingBodyText.setVisibility(View.VISIBLE);
            holder.incomingBodyText.setText(description);
            holder.incomingMediaThumb.setVisibility(View.VISIBLE);
            holder.incomingMediaThumb.setImageResource(R.drawable.message_location);
            holder.incomingMediaThumb.setOnClickListener(new MediaClickListener(context, timestamp, cursor.getRichData()));
            holder.outgoingMediaThumb.getLayoutParams().height = (int)context.getResources().getDimension(R.dimen.richdataThumbnailSize);
            holder.outgoingMediaThumb.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.richdataThumbnailSize);
            holder.outgoingMediaThumb.setPadding(0, 0, 18, 0);
         } else if(cursor.isContact()) {
            holder.incomingBodyText.setVisibility(View.VISIBLE);
            holder.incomingBodyText.setText(cursor.getRichCaption());
            // A stored thumbnail path longer than two characters is shown. Otherwise the default
            // contact-card image is used.
            String mediaPath = cursor.getThumbnailLocal();
            if(mediaPath != null && mediaPath.length() > 2) {
               holder.incomingMediaThumb.setImageURI(Uri.fromFile(new File(mediaPath)));
            } else {
               holder.incomingMediaThumb.setImageResource(R.drawable.fax_message_contact);
            }

            holder.incomingMediaThumb.setVisibility(View.VISIBLE);
            holder.incomingMediaThumb.setOnClickListener(new MediaClickListener(context, timestamp, cursor.getRichData()));
            holder.incomingMediaThumb.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.incomingMediaThumb.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.incomingMediaThumb.setPadding(0, 0, 13, 0);
         } else {
            // An empty translation counts as none, so the HTML-rendered body is shown. Any
            // non-empty translation replaces it. Only this plain-text branch adds COPY_MESSAGE for
            // incoming rows.
            CharSequence msgString = TextUtils.isEmpty(cursor.getTranslated()) ? null : cursor.getTranslated();
            holder.incomingBodyText.setVisibility(View.VISIBLE);
            holder.incomingBodyText.setText(msgString == null?sbody:msgString);
            this.menuItems.add(MessageOption.COPY_MESSAGE);
            holder.incomingMediaThumb.setOnClickListener(null);
            holder.incomingMediaThumb.setVisibility(View.GONE);
         }

         // The listener copies menuItems now, so it keeps this row's options. The thumbnail gets
         // the same menu only when the row has an attachment or is a fax.
         holder.incomingBubble.setOnLongClickListener(new MessageLongClickListener(this.activity, cursor, this.menuItems));
         if(cursor.hasAttachment() || cursor.isFax()) {
            holder.incomingMediaThumb.setOnLongClickListener(new MessageLongClickListener(this.activity, cursor, this.menuItems));
         }

         // Unread incoming messages are marked read and a display receipt is sent.
         if(cursor.isNew()) {
            // Mark-read rule: if transcription is not done, it is skipped only while a
            // transcription is pending. If it is done, it is skipped when the decoded body is
            // empty or auto mark-read is turned off. For example, a row whose transcription is
            // neither done nor pending is marked read without checking the setting.
            boolean markAsRead = true;
            if(!cursor.isTranscriptionDone()) {
               if(cursor.isTranscriptionPending()) {
                  markAsRead = false;
               }
            } else if(TextUtils.isEmpty(cursor.getDecodedBody())) {
               markAsRead = false;
            } else if(!SessionManager.INSTANCE.isAutoMarkReadEnabled(context)) {
               markAsRead = false;
            }

            if(markAsRead) {
               // Stored as READ against the local timestamp, message id and type.
               MessagesManager.INSTANCE.updateMessageStatusAndSend(timestamp, cursor.getMessageId(), cursor.getMessageType(), MessageStatus.READ);
            }

            // This and the receipt below run for every new incoming row, whether or not the row
            // was marked read above.
            this.conversation.handleMessageType(cursor.getMessageType());
            if(this.connectionManager != null) {
               String eJid = cursor.getPeerJid();
               if(eJid != null) {
                  // The receipt is addressed to the bare JID (no resource part) as a normal
                  // message, and it carries the row's message id.
                  Message packet = new Message(JidUtils.toBareJid(eJid), Message.Type.normal);
                  packet.addExtension(new DisplayReceipt(cursor.getMessageId()));
                  this.connectionManager.sendPacket((Packet)packet);
               }
            } else {
               Log.w("UniversalMessagingAdapter", "bindView() : XMPP mConnectionManager == NULL!!!!");
            }
         }
      } else {
         holder.incomingMessageLayout.setVisibility(View.GONE);
         holder.outgoingMessageLayout.setVisibility(View.VISIBLE);
         holder.wellMessage.setVisibility(View.GONE);
         holder.outgoingProgress.setVisibility(View.GONE);
         // Without an own avatar, it joins the second and third contact fields with a space and
         // passes that to bindSenderLabel, comparing it with the user id.
         if(this.ownAvatar != null) {
            holder.outgoingPhoto.setImageBitmap(this.ownAvatar);
         } else {
            String ss = SessionManager.INSTANCE.getContactTwo(this.mContext) + " " + SessionManager.INSTANCE.getContactThree(this.mContext);
            if(!TextUtils.isEmpty(ss)) {
               this.bindSenderLabel(context, ss, SessionManager.INSTANCE.getUserId(this.mContext), holder.outgoingPhotoText, holder.outgoingPhoto);
            } else {
               holder.outgoingPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.message_unknown_number));
            }
         }

         if(cursor.isImageOrVideo()) {
            holder.outgoingBodyText.setVisibility(View.GONE);
            String mediaPath = cursor.getThumbnailLocal();
            if(mediaPath != null && mediaPath.length() > 2) {
               holder.outgoingMediaThumb.setImageURI(Uri.fromFile(new File(mediaPath)));
            } else {
               holder.outgoingMediaThumb.setImageResource(R.drawable.message_media_default);
            }

            holder.outgoingMediaThumb.setVisibility(View.VISIBLE);
            holder.outgoingMediaThumb.setOnClickListener(new MediaClickListener(context, timestamp, cursor.getRichData()));
            // Pending or failed media can be resent, so the menu becomes DELETE_MESSAGE then
            // RESEND_MESSAGE.
            if(cursor.isPending() || cursor.isFailed()) {
               this.menuItems.add(MessageOption.RESEND_MESSAGE);
            }

            holder.outgoingMediaThumb.getLayoutParams().height = (int)context.getResources().getDimension(R.dimen.richdataThumbnailSize);
            holder.outgoingMediaThumb.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.richdataThumbnailSize);
         } else if(cursor.isFax()) {
            holder.outgoingBodyText.setVisibility(View.GONE);
            holder.outgoingMediaThumb.setImageResource(R.drawable.fax_message_fax);
            holder.outgoingMediaThumb.setVisibility(View.VISIBLE);
            holder.outgoingMediaThumb.setOnClickListener(new FaxDownloadClickListener(context, holder, timestamp));
            holder.outgoingMediaThumb.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.outgoingMediaThumb.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.outgoingMediaThumb.setPadding(0, 0, 13, 0);
         } else if(cursor.isLocation()) {
            String description = cursor.getRichBodyText();
            if(description.length() > 0) {
               if(description.charAt(description.length() - 1) == 10) {
                  description = description.substring(0, description.length() - 1);
               }
            } else {
               description = context.getString(R.string.error_address_my_coordinates) + " (" + cursor.getLatitude() + "," + cursor.getLongitude() + ")";
            }

            holder.outgoingBodyText.setVisibility(View.VISIBLE);
            holder.outgoingBodyText.setText(description);
            holder.outgoingMediaThumb.setVisibility(View.VISIBLE);
            holder.outgoingMediaThumb.setImageResource(R.drawable.message_location);
            holder.outgoingMediaThumb.setOnClickListener(new MediaClickListener(context, timestamp, cursor.getRichData()));
            holder.outgoingMediaThumb.getLayoutParams().height = (int)context.getResources().getDimension(R.dimen.richdataThumbnailSize);
            holder.outgoingMediaThumb.getLayoutParams().width = (int)context.getResources().getDimension(R.dimen.richdataThumbnailSize);
            holder.outgoingMediaThumb.setPadding(0, 0, 18, 0);
         } else if(cursor.isContact()) {
            holder.outgoingBodyText.setVisibility(View.VISIBLE);
            holder.outgoingBodyText.setText(cursor.getRichCaption());
            holder.outgoingMediaThumb.setVisibility(View.VISIBLE);
            holder.outgoingMediaThumb.setImageResource(R.drawable.fax_message_contact);
            String mediaPath = cursor.getThumbnailLocal();
            if(mediaPath != null && mediaPath.length() > 2) {
               Uri uri = Uri.fromFile(new File(mediaPath));
               holder.outgoingMediaThumb.setImageURI(uri);
            } else {
               holder.outgoingMediaThumb.setImageResource(R.drawable.fax_message_contact);
            }

            // Outgoing contact cards have no tap action, unlike incoming ones, which open the
            // vCard.
            holder.outgoingMediaThumb.setOnClickListener(null);
            holder.outgoingMediaThumb.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.outgoingMediaThumb.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.outgoingMediaThumb.setPadding(0, 0, 13, 0);
         } else {
            holder.outgoingBodyText.setVisibility(View.VISIBLE);
            holder.outgoingBodyText.setText(sbody);
            // Sent text offers copy, while pending or failed text offers resend instead. The two
            // are never added together.
            if(!cursor.isPending() && !cursor.isFailed()) {
               this.menuItems.add(MessageOption.COPY_MESSAGE);
            } else {
               this.menuItems.add(MessageOption.RESEND_MESSAGE);
            }

            holder.outgoingMediaThumb.setOnClickListener(null);
            holder.outgoingMediaThumb.setVisibility(View.GONE);
         }

         holder.outgoingBubble.setOnLongClickListener(new MessageLongClickListener(this.activity, cursor, this.menuItems));
         if(cursor.hasAttachment() || cursor.isFax()) {
            holder.outgoingMediaThumb.setOnLongClickListener(new MessageLongClickListener(this.activity, cursor, this.menuItems));
         }
      }

      // The status views and the check-mark drawable are cleared first, so incoming rows, and
      // outgoing rows that match no status below, show no stale status.
      holder.statusText.setVisibility(View.GONE);
      holder.statusImage.setVisibility(View.GONE);
      holder.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      if(cursor.isOutgoing()) {
         String status = cursor.getStatusText(this.mContext);
         String timestampString;
         String description;
         String fax;
         // The branches are checked in order, and the first one that matches wins. Pending rows
         // show the status plus time and the extra status image.
         if(cursor.isPending()) {
            holder.statusText.setVisibility(View.VISIBLE);
            String formattedTimestamp = AppUtils.formatTime(cursor.getServerTimestamp());
            description = String.format("%s %s", new Object[]{status, formattedTimestamp});
            holder.statusText.setText(description);
            holder.statusImage.setVisibility(View.VISIBLE);
         } else if(cursor.isUploading() || cursor.isInTransit()) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(status);
         } else if(cursor.isSent()) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(status);
         } else if(cursor.isDeliveredOrRead()) {
            fax = cursor.getFormattedDeliveryTime();
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(String.format(" %s", new Object[]{fax}));
            // Only the latest outbound message with this status gets a check mark.
            long latestTimeStamp = DatabaseManager.INSTANCE.getLatestTimestamp(MessageType.ALL, Direction.OUTBOUND, cursor.getStatus());
            // The equality compares the database value with this row's server timestamp. Older
            // rows with the same status show the delivery time but no icon.
            if(latestTimeStamp == serverTimestamp) {
               MessageStatus messageStatus = cursor.getStatus();
               if(MessageStatus.READ == messageStatus) {
                  holder.statusText.setCompoundDrawablesWithIntrinsicBounds(this.mContext.getResources().getDrawable(R.drawable.message_read_status_check_mark), null, null, null);
               } else if(MessageStatus.DELIVERED == messageStatus) {
                  holder.statusText.setCompoundDrawablesWithIntrinsicBounds(this.mContext.getResources().getDrawable(R.drawable.message_delivered_status_check_mark), null, null, null);
               }
            }
         } else if(cursor.isNew() || cursor.isRead()) {
            // A zero server timestamp yields an empty time, so the text becomes just the leading
            // space, or the type label followed by a space.
            if(serverTimestamp == 0L) {
               timestampString = "";
            } else {
               timestampString = AppUtils.formatTime(serverTimestamp);
            }

            holder.statusText.setVisibility(View.VISIBLE);
            if(cursor.isVoiceOrRecord() && !cursor.hasAttachment()) {
               description = cursor.getTypeLabel(this.mContext);
               fax = String.format("%s %s", new Object[]{description, timestampString});
               holder.statusText.setText(String.format(" %s", new Object[]{fax}));
            } else {
               holder.statusText.setText(String.format(" %s", new Object[]{timestampString}));
            }
         }
      }

      // The divider is shown when this row's time is not the same as the previous row's, as judged
      // by the cursor, and it is labelled with the month and day of the server timestamp.
      if(!cursor.isSameTimeAsPrevious()) {
         holder.dateDivider.setVisibility(View.VISIBLE);
         holder.dateDividerText.setText(AppUtils.formatMonthDay(serverTimestamp));
      } else {
         holder.dateDivider.setVisibility(View.GONE);
      }

      holder.infoText.setVisibility(View.GONE);
      // Linkify runs on both body views, including the hidden one, using whatever value
      // linkifyEnabled holds after this row's branch.
      if(this.linkifyEnabled) {
         Linkify.addLinks(holder.incomingBodyText, Linkify.ALL);
         Linkify.addLinks(holder.outgoingBodyText, Linkify.ALL);
      }

   }

   /**
    * Static and created per bind with the row's holder and local timestamp. A tap resolves the fax
    * file on storage and opens it, or downloads it first with this listener as the download
    * callback.
    */
   public static class FaxDownloadClickListener implements View.OnClickListener {
      private final long messageId;
      private final Context context;
      private final UniversalMessagingAdapter.ViewHolder holder;
      private final Handler handler = new FaxFileHandler(this);

      public FaxDownloadClickListener(Context context, UniversalMessagingAdapter.ViewHolder holder, long messageId) {
         this.context = context;
         this.messageId = messageId;
         this.holder = holder;
      }

      /**
       * The file name is the part after the last "/" of the fax file name, placed in the folder
       * for the message type. Names of five characters or fewer give null. For example,
       * "x/ab1234.pdf" yields "ab1234.pdf", while "a.pdf" is rejected.
       */
      private File resolveFaxFile(Context context, Message2 message) {
         File rootDir = MediaStorageUtils.getFolderDir(context, message.getType());
         String fileNamePath = ((FaxMessage)message).getFileName();
         String fileName = fileNamePath.substring(fileNamePath.lastIndexOf("/") + 1);
         File faxFile = null;
         // The message is cast to FaxMessage, so this only works for rows whose stored message is
         // a fax.
         if(rootDir != null && fileName != null && fileName.length() > 5) {
            faxFile = new File(rootDir, fileName);
         }

         return faxFile;
      }

      /**
       * Download callback. A non-null name is passed to the handler in a Bundle under
       * "faxFileNameKey". A null name, or any failure while posting, shows the fax-download
       * failure toast.
       */
      public void onFaxDownloaded(String fileName) {
         if(fileName != null) {
            try {
               android.os.Message msg = new android.os.Message();
               Bundle data = new Bundle();
               data.putString("faxFileNameKey", fileName);
               msg.setData(data);
               this.handler.sendMessage(msg);
            } catch (Exception e) {
               AppUtils.showToast(this.context, this.context.getString(R.string.prompt_failed_to_download_fax), true);
            }

         } else {
            AppUtils.showToast(this.context, this.context.getString(R.string.prompt_failed_to_download_fax), true);
         }
      }

      /**
       * Restores the thumbnail and hides the spinner that onClick showed. It always uses the
       * incoming views, whichever direction the row has, then offers a chooser to view the file as
       * a PDF.
       */
      final void openFaxFile(String fileName) {
         this.holder.incomingProgress.setVisibility(View.GONE);
         this.holder.incomingMediaThumb.setVisibility(View.VISIBLE);
         if(fileName != null) {
            Uri uri = Uri.fromFile(new File(fileName));
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/pdf");
            this.context.startActivity(Intent.createChooser(intent, this.context.getString(R.string.title_view_contact_chooser)));
         }

      }

      /**
       * Requires readable external storage. An existing file opens at once. A missing file is
       * downloaded only when storage is writable; otherwise, or when storage is unavailable, it
       * shows the cannot-play toast (length 1 is Toast.LENGTH_LONG). A null resolved file does
       * nothing.
       */
      public void onClick(View v) {
         if(MediaStorageUtils.isExternalStorageAvailable()) {
            Message2 message = MessagesManager.INSTANCE.getMessage(this.messageId);
            File faxFile = this.resolveFaxFile(this.context, message);
            if(faxFile != null) {
               if(faxFile.exists()) {
                  this.openFaxFile(faxFile.getAbsolutePath());
               } else if(MediaStorageUtils.isExternalStorageWritable()) {
                  // The spinner replaces the thumbnail until openFaxFile runs after the download.
                  this.holder.incomingProgress.setVisibility(View.VISIBLE);
                  this.holder.incomingMediaThumb.setVisibility(View.GONE);
                  DownloadTask task = new DownloadTask(this, faxFile);
                  task.execute(new String[]{"https://files.example/" + ((FaxMessage)message).getFileName()});
               } else {
                  Toast.makeText(this.context, this.context.getString(R.string.error_cannot_play_msg), 1).show();
               }
            }
         } else {
            Toast.makeText(this.context, this.context.getString(R.string.error_cannot_play_msg), 1).show();
         }

      }
   }

   /**
    * Inner, not static, so deleteMessage can reach the adapter's listener. The body and local
    * timestamp are captured at bind time because the shared cursor moves to other rows afterwards.
    */
   public class MessageLongClickListener implements View.OnLongClickListener {
      private final FragmentActivity activity;
      private final List<MessageOption> menuItems;
      private final String messageText;
      private final long messageId;

      public MessageLongClickListener(FragmentActivity activity, MessageCursor2 cursor, List<MessageOption> menuItems) {
         this.activity = activity;
         this.messageText = cursor.getDecodedBody();
         this.messageId = cursor.getTimestamp();
         // Copies the list because the adapter clears and refills menuItems for the next row.
         this.menuItems = new ArrayList(menuItems);
      }

      /**
       * Returns true to consume the long press, so a normal click does not also fire. The chosen
       * option comes back through MessageActionForwarder to handleMenuAction.
       */
      public boolean onLongClick(View v) {
         MessageOptionsDialogFragment messageOptionsDialogFragment = new MessageOptionsDialogFragment(this.menuItems, new MessageActionForwarder(this));
         messageOptionsDialogFragment.show(this.activity.getSupportFragmentManager(), "dialog");
         return true;
      }

      final void handleMenuAction(MessageOption option) {
         switch(option) {
         case COPY_MESSAGE:
            this.copyMessage();
            break;
         case RESEND_MESSAGE:
            this.resendMessage();
            break;
         case DELETE_MESSAGE:
            this.deleteMessage();
            break;
         default:
            break;
         }

      }

      private void copyMessage() {
         // Uses ClipData on devices with the newer clipboard API, and the older text
         // ClipboardManager otherwise. Both copy the decoded body captured at bind time.
         if(DeviceInfo.isNewClipboardApi()) {
            ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Message", this.messageText);
            clipboard.setPrimaryClip(clip);
         } else {
            android.text.ClipboardManager body = (android.text.ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            body.setText(this.messageText);
         }

      }

      /**
       * With a network, it first stores RETRY for the message in the database, then hands a
       * RETRY-status message to processOutgoing. With no network, it only shows a toast and leaves
       * the status unchanged.
       */
      private void resendMessage() {
         if(NetworkUtils.isNetworkAvailable(this.activity)) {
            Message2 message = MessagesManager.INSTANCE.getMessage(this.messageId);
            DatabaseManager.INSTANCE.updateMessageStatus(message.getTimestamp(), MessageStatus.RETRY);
            MessagesManager.INSTANCE.processOutgoing(this.activity, message.withStatus(MessageStatus.RETRY));
         } else {
            AppUtils.showToast(this.activity, this.activity.getString(R.string.prompt_no_network_available), true);
         }

      }

      /**
       * The message is deleted first and the listener, if any, is told afterwards, so it can
       * refresh the list without the deleted row.
       */
      private void deleteMessage() {
         MessagesManager.INSTANCE.deleteMessage(this.messageId, this.activity);
         if(UniversalMessagingAdapter.this.listener != null) {
            UniversalMessagingAdapter.this.listener.onMessageDeleted();
         }

      }
   }

   /**
    * Static and created per bind with the row's local timestamp and rich data. What a tap opens
    * depends on the rich data: a contact file, a map chooser or the media viewer activity.
    */
   public static class MediaClickListener implements View.OnClickListener {
      private final Handler handler = new ContactFileHandler(this);
      private final Context context;
      private final long messageId;
      private final RichMessageData media;

      // Accessor used by ContactFileHandler once a contact file is downloaded.
      static void access$2400(MediaClickListener mediaClickListener, File file) {
         mediaClickListener.openVcardFile(file);
      }

      public MediaClickListener(Context context, long messageId, RichMessageData media) {
         this.context = context;
         this.messageId = messageId;
         this.media = media;
      }

      /**
       * The message is loaded on every tap, but only the contact path uses it. Location and other
       * media work from the rich data and the timestamp.
       */
      public void onClick(View v) {
         Message2 message = MessagesManager.INSTANCE.getMessage(this.messageId);
         if(this.media.isContact()) {
            this.openMediaFile(message);
         } else {
            Intent intent;
            if(this.media.isLocation()) {
               String uri;
               if(this.media.getAddress().length() == 0) {
                  // With no address, the coordinates are formatted with Locale.ENGLISH, so the
                  // decimal separator is always ".". For example, latitude 32.7157 and longitude
                  // -117.1611 give "geo:32.715700,-117.161100".
                  uri = String.format(Locale.ENGLISH, "geo:%f,%f", new Object[]{Double.valueOf(this.media.getLatitude()), Double.valueOf(this.media.getLongitude())});
               } else {
                  // With an address, a geo query centred on 0,0 is built from the raw address
                  // text.
                  uri = "geo:0,0?q=" + this.media.getAddress();
               }

               intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
               this.context.startActivity(Intent.createChooser(intent, this.context.getString(R.string.title_view_map_chooser)));
            } else if(this.media.isContact()) {
               this.openMediaFile(message);
            } else {
               // The viewer receives the local timestamp and the static display title that the
               // last constructed adapter set.
               intent = new Intent(this.context, DisplayMediaFileActivity.class);
               intent.putExtra("VoxoxMediaLocalTimeStamp", this.messageId);
               intent.putExtra("VoxoxMediaContactDisplayTitle", UniversalMessagingAdapter.contactDisplayTitle);
               this.context.startActivity(intent);
            }
         }

      }

      /**
       * The attachment's thumbnail file is opened if it exists. Otherwise, the file named by the
       * hash of the attachment URL in the media folder is opened, or downloaded first when
       * missing, with this listener as callback. Non-writable storage shows a toast.
       */
      private void openMediaFile(Message2 message) {
         File mediaFile = message.getAttachment().getThumbnailPath();
         if(mediaFile != null && mediaFile.exists()) {
            this.openVcardFile(mediaFile);
         } else {
            if(MediaStorageUtils.isExternalStorageWritable()) {
               File storageDir = MediaStorageUtils.getMediaDir(this.context, message.getAttachment().getType());
               String mediaFilePath = storageDir.getAbsolutePath() + File.separator + MediaStorageUtils.extractHash(message.getAttachment().getFileUrl());
               File mediaFile1 = new File(mediaFilePath);
               if(!mediaFile1.exists()) {
                  FileDownloadTask task = new FileDownloadTask(this.context, this, new File(mediaFilePath));
                  task.execute(new String[]{message.getAttachment().getFileUrl()});
               } else {
                  this.openVcardFile(mediaFile1);
               }
            } else {
               Toast.makeText(this.context, this.context.getString(R.string.error_cannot_show_contact), 1).show();
            }

         }
      }

      /**
       * Opens the file through a chooser as "text/vcard", whatever kind of file it is.
       */
      void openVcardFile(File fileName) {
         Uri uri = Uri.fromFile(fileName);
         Intent intent = new Intent("android.intent.action.VIEW");
         intent.setDataAndType(uri, "text/vcard");
         this.context.startActivity(Intent.createChooser(intent, this.context.getString(R.string.title_view_contact_chooser)));
      }

      /**
       * Download callback. A non-null name is passed to the handler under "contactFileNameKey". A
       * null name or a failure while posting shows the fax-download failure string.
       */
      public void onContactFileDownloaded(String fileName) {
         if(fileName != null) {
            try {
               android.os.Message msg = new android.os.Message();
               Bundle data = new Bundle();
               data.putString("contactFileNameKey", fileName);
               msg.setData(data);
               this.handler.sendMessage(msg);
            } catch (Exception e) {
               AppUtils.showToast(this.context, this.context.getString(R.string.prompt_failed_to_download_fax), true);
            }

         } else {
            AppUtils.showToast(this.context, this.context.getString(R.string.prompt_failed_to_download_fax), true);
         }
      }
   }

   /**
    * Callbacks to the adapter's owner. onMessageDeleted is called after a message is deleted from
    * the long-press menu.
    */
   public interface MessageActionListener {
      void onItemSelected(String number);

      void onMessageDeleted();
   }

   /**
    * Holds every view of one row, for both directions, created once in newView and reused on each
    * bind.
    */
   public static class ViewHolder {
      public RelativeLayout outgoingBubble;
      public RelativeLayout incomingBubble;
      public LinearLayout incomingMessageLayout;
      public RelativeLayout outgoingMessageLayout;
      public ProgressBar incomingProgress;
      public ProgressBar outgoingProgress;
      public TextView statusText;
      public ImageView statusImage;
      public TextView infoText;
      /**
       * The row position from the last bind. It is stored as the voicemail bubble's tag so the
       * dialog can move the cursor back to this row.
       */
      public int position;
      public TextView incomingStatusText;
      public TextView incomingBodyText;
      public TextView outgoingBodyText;
      public ImageView outgoingMediaThumb;
      public ImageView incomingMediaThumb;
      public ImageView voicemailControls;
      public EllipsizingTextView voicemailBodyText;
      public TextView truncatedText;
      public ImageView incomingPhoto;
      public ImageView outgoingPhoto;
      public TextView incomingPhotoText;
      public TextView outgoingPhotoText;
      public View wellMessage;
      public TextView wellMessageText;
      public View dateDivider;
      public TextView dateDividerText;
   }
}
