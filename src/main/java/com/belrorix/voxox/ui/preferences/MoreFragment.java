/*
 * Hosts the 'More' screen: a header with the account credit and avatar, and rows that open the
 * credits, profile, settings and fax screens. Profile details read from the session at view
 * creation supply the sender identity. onActivityResult dispatches each request code to a handler
 * that turns the returned data into a RichMessageData. sendMessage then routes it as a chat or SMS
 * message to faxNumber, which any OK result carrying data overwrites. Each resume starts an HTTP
 * task that fills in the plan name.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.FaxMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.ui.OnTabSelectionListener;
import com.belrorix.voxox.ui.messages.MyLocationMapFragmentActivity;
import com.belrorix.voxox.ui.messages.SendFaxActivity;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.BitmapUtils2;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.PlanInfoParser;
import com.belrorix.voxox.api.response.NamedValueModel;
import com.voicepass.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.vcardtemp.provider.VCardProvider;

/**
 * This class represents the fragment that hosts the 'More' section.
 */
public class MoreFragment extends SherlockFragment implements View.OnClickListener, OnTabSelectionListener {

    /**
     * Recipient of outgoing chat and SMS messages. It is set from the FAX_NUMBER extra of any OK
     * result with data, so it becomes null when that extra is absent.
     */
    public String faxNumber;

    /**
     * Sender JID for chat messages, read from the session profile in onCreateView.
     */
    private String senderNumber;
    private TextView creditsLabel;
    private LinearLayout creditsLayout;
    private LinearLayout profileLayout;
    private LinearLayout inviteFriendsLayout;
    private LinearLayout settingsLayout;
    private LinearLayout faxLayout;
    private ImageView profileImage;
    private TextView planNameText;
    /**
     * Account id used as the sender of both chat and SMS messages.
     */
    private String accountId;
    /**
     * Static, so the value parsed by the most recent onCreateView is shared by every instance of
     * this fragment.
     */
    private static int accountType;
    /**
     * File used by the photo-capture and gallery flows; onCreateView restores it from the
     * saved-state key MediaFileAbsolutePath.
     */
    private File mediaFile;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_more, container, false);

        // The restored path only fills mediaFile while the field is still null, so a value this
        // instance already holds is kept.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("MediaFileAbsolutePath") != null) {
                if(mediaFile == null)
                    mediaFile = new File(savedInstanceState.getString("MediaFileAbsolutePath"));
            }
        }

        HashMap<String, String> sessionDetails = SessionManager.INSTANCE.getProfileDetails(getActivity());
        accountId = sessionDetails.get("params_100");
        senderNumber = (String) sessionDetails.get("params_11");
        // Integer.parseInt throws NumberFormatException when params_104 is missing or not an
        // integer text, which makes view creation fail.
        accountType= Integer.parseInt(sessionDetails.get("params_104"));

        // Views must be bound first, because setting the listeners and updating the header both
        // dereference the fields that bindViews assigns.
        bindViews(view);
        setClickListeners();

        updateHeader();

        onViewsBound(view);

        return view;
    }

    private void updateHeader() {

        // The credit is shown with a dollar sign and two decimals, so 12.5 becomes $12.50.
        // String.format uses the default locale, so the decimal separator can differ.
        float creditValue = SessionManager.INSTANCE.getExtendVersion(getSherlockActivity());
        creditsLabel.setText(String.format("%s%.2f", "$", creditValue));

        // Falls back to the bundled avatar drawable when no stored avatar bitmap exists.
        Bitmap avatar = SessionManager2.INSTANCE.getAvatar(getActivity());
        if (avatar != null) {
            profileImage.setImageBitmap(avatar);
        } else {
            profileImage.setImageResource(R.drawable.contact_details_avatar);
        }
    }

    /**
     * This method assigns the view components into proper attributes.
     * @param v The root view of the current fragment.
     */
    private void bindViews(View v) {
        creditsLabel = (TextView) v.findViewById(R.id.More_credits_label);
        creditsLayout = (LinearLayout) v.findViewById(R.id.More_credits_layout);
        profileLayout = (LinearLayout) v.findViewById(R.id.More_profile_layout);
        inviteFriendsLayout = (LinearLayout) v.findViewById(R.id.More_invite_friends_layout);
        settingsLayout = (LinearLayout) v.findViewById(R.id.More_settings_layout);
        faxLayout = (LinearLayout) v.findViewById(R.id.More_fax_layout);
        profileImage = (ImageView) v.findViewById(R.id.More_profile_image);
        planNameText = (TextView) v.findViewById(R.id.plan_name_text);
    }

    /**
     * This method attaches the needed click listeners to above views, so we can navigate through
     * the different sections in a specific manner.
     */
    private void setClickListeners() {
        creditsLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        inviteFriendsLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        faxLayout.setOnClickListener(this);
    }

    private void onViewsBound(View v) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.More_profile_layout: {
                openProfile();
                break;
            }

            case R.id.More_settings_layout: {
                openSettings();
                break;
            }

            case R.id.More_fax_layout: {
                openFax();
                break;
            }

            case R.id.More_credits_layout: {
                openCredits();
                break;
            }
        }
    }

    /**
     * This method starts the credits activity.
     */
    private void openCredits() {
        Intent intent = new Intent(getActivity(), CredtisActivity.class);
        startActivity(intent);
    }

    /**
     * This method starts the profile activity.
     */
    private void openProfile() {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * This method starts the settings activity.
     */
    private void openSettings() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    private void openFax() {
        // A FEATURE_DISABLED or FEATURE_HIDDEN status shows the upgrade dialog with the session's
        // upgrade message. Any other status, including null, opens the fax screen.
        String status = SessionManager.INSTANCE.getFeatureStatusThree(getActivity());
        if ("FEATURE_DISABLED".equals(status) || "FEATURE_HIDDEN".equals(status)) {
            new UpgradePlanDialogFragment(SessionManager.INSTANCE.getUpgradeMessageThree(getActivity()))
                    .show(getFragmentManager(), "UpgradeDialog");
        } else {
            // Started for result with request code 600, which onActivityResult routes to sendFax.
            // The three extras are sent as empty strings.
            Intent intent = new Intent(getActivity(), SendFaxActivity.class);
            intent.putExtra("AndroidId", "");
            intent.putExtra("CommonGroup", "");
            intent.putExtra("VoxoxNumber", "");
            startActivityForResult(intent, 600);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs before the request-code dispatch, so the recipient is updated before any
        // handler sends. For example, an OK fax result with FAX_NUMBER set makes that number the
        // target of later chat or SMS sends.
        if (resultCode == Activity.RESULT_OK && data != null) {
            faxNumber = data.getStringExtra("FAX_NUMBER");
        }

        // Each request code follows the same pattern: RESULT_OK calls the matching handler,
        // RESULT_CANCELED stays silent, and any other code shows a toast naming that code.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                sendCapturedPhoto();
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                scanGalleryImage();
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 300) {
            // Code 300 alone also requires non-null data before calling its handler.
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendPickedImage(data);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 400) {
            if (resultCode == Activity.RESULT_OK) {
                sendPickedVideo(data);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 500) {
            if (resultCode == Activity.RESULT_OK) {
                sendLocation(data);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 600) {
            if (resultCode == Activity.RESULT_OK) {
                sendFax(data);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        } else if (requestCode == 700) {
            if (resultCode == Activity.RESULT_OK) {
                applyTranslation(data);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                // Result code 1 opens an HTML dialog with the language-list error text; any other
                // failure code is ignored.
                if (resultCode == 1) {
                    AppUtils.showHtmlDialog(getActivity(), getString(R.string.title_translator), getString(R.string.error_retrieve_language_list));
                }
            }
        } else if (requestCode == 900) {
            if (resultCode == Activity.RESULT_OK) {
                sendContact(data);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showToast("Cannot send message, error accured (code=" + resultCode + "), please try again!");
            }
        }

    }

    /**
     * Package-private so MediaScanClient can report errors through the fragment.
     */
    void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Re-encodes the captured photo in place as a quality-90 JPEG from a scaled decode. It then
     * saves a thumbnail from the same bitmap and sends both as an IMAGE message.
     */
    private void sendCapturedPhoto() {
        if (mediaFile != null) {
            Bitmap bitmap = BitmapUtils2.decodeScaledBitmap(mediaFile.getAbsolutePath());

            FileOutputStream out = null;
            // A failure while writing is only printed, and the message is still built and sent
            // with whatever the file holds.
            try {
                out = new FileOutputStream(mediaFile.getAbsolutePath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            }

            File thumbnailFile = saveThumbnail(bitmap);

            // Send as media.
            RichMessageData richMessageData = new RichMessageData.RichMessageDataBuilder()
                    .setType(RichMessageData.RichMessageType.IMAGE)
                    .setThumbnailPath(mediaFile)
                    .setFilePath(thumbnailFile)
                    .setBody("")
                    .build();

            sendMessage(richMessageData);
        } else {
            showToast(getString(R.string.error_media_file_not_found));
        }
    }

    /**
     * When DeviceInfo.isStorageAvailable() returns false, mediaFile is replaced by the path in the
     * first row of the video query, unless that path is null or contains Voxox. The scan then runs
     * on mediaFile's path.
     */
    private void scanGalleryImage() {
        if (mediaFile != null) {
            if (!DeviceInfo.isStorageAvailable()) {
                Cursor cursor = null;
                try {
                    cursor = MediaStorageUtils.queryVideos(getActivity().getContentResolver());
                    // moveToFirst returns false on an empty cursor, which leaves mediaFile
                    // unchanged.
                    if(cursor != null && cursor.moveToFirst()) {
                        String path = cursor.getString(cursor.getColumnIndex("_data"));
                        if(path != null && !path.contains("Voxox")) {
                            mediaFile = new File(path);
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even when reading a column throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }


            String filePath = mediaFile.getAbsolutePath();
            FragmentActivity activity = getActivity();
            // The client starts scanning from its own constructor and reports back through
            // sendMessage or showToast, so no reference needs to be kept.
            new MediaScanClient(this, activity, filePath);
        } else {
            showToast(getString(R.string.error_media_file_not_found));
        }
    }

    /**
     * Resolves the picked URI to a local path and refuses unresolved or http paths with a prompt.
     * Otherwise it writes a scaled JPEG copy to a new IMAGE media file and sends it with a
     * thumbnail.
     */
    private void sendPickedImage(Intent intent) {
        if (intent == null) {
            AppUtils.showToast(getActivity(), getString(R.string.error_no_media_file_selected), false);
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                String filePath = MediaStorageUtils.getFilePath(getActivity(), uri);
                // A null path, or one starting with http (which covers https too), means the
                // picked image is not a local file.
                if (filePath == null || filePath.startsWith("http")) {
                    AppUtils.showToast(getActivity(),
                            getString(R.string.prompt_media_file_not_stored_locally_cannot_send_message),
                            true);
                } else {
                    Bitmap bitmap = BitmapUtils2.decodeScaledBitmap(filePath);
                    File imageFile = MediaStorageUtils.createMediaFile(RichMessageData.RichMessageType.IMAGE);

                    // When createMediaFile gives null, the no-storage toast is shown instead of
                    // sending.
                    if (imageFile != null) {
                        FileOutputStream out;
                        // Write errors are swallowed, so the message is sent even if the copy
                        // failed.
                        try {
                            out = new FileOutputStream(imageFile.getAbsolutePath());
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } catch (Exception e) {}

                        File thumbnailFile = saveThumbnail(bitmap);

                        // Send as media.
                        RichMessageData richMessageData = new RichMessageData.RichMessageDataBuilder()
                                .setType(RichMessageData.RichMessageType.IMAGE)
                                .setThumbnailPath(imageFile)
                                .setFilePath(thumbnailFile)
                                .setBody("")
                                .build();

                        sendMessage(richMessageData);
                    } else {
                        AppUtils.showToast(getActivity(), getString(R.string.error_no_storage_directory_available), true);
                    }
                }
            } else {
                showToast(getString(R.string.error_media_file_not_found));
            }
        }
    }

    private void sendPickedVideo(Intent intent) {
        if (intent == null) {
            AppUtils.showToast(getActivity(), getString(R.string.error_no_media_file_selected), false);
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                // The thumbnail is looked up in the media store by id and saved before the path
                // check, so it is written even when the send is then refused.
                int mediaId = MediaStorageUtils.getMediaIdFromUri(getActivity().getContentResolver(), uri);
                Bitmap thumbnail = BitmapUtils2.getVideoThumbnail(getActivity().getContentResolver(), mediaId);
                File thumbnailFile = MediaStorageUtils.createThumbnailFile(getActivity(), RichMessageData.RichMessageType.VIDEO);

                thumbnailFile = BitmapUtils2.saveBitmapAsJpeg(thumbnail, thumbnailFile.getAbsolutePath());

                String mediaFilePath = MediaStorageUtils.getFilePathFromUri(getActivity(), uri);
                // A URI that does not resolve to a file path shows the not-stored-locally prompt
                // and sends nothing.
                if (mediaFilePath == null) {
                    Toast.makeText(getActivity(), getString(R.string.prompt_media_file_not_stored_locally), Toast.LENGTH_LONG).show();
                } else {
                    RichMessageData richMessageData = new RichMessageData.RichMessageDataBuilder()
                            .setType(RichMessageData.RichMessageType.VIDEO)
                            .setThumbnailPath(new File(mediaFilePath))
                            .setFilePath(thumbnailFile)
                            .setBody("")
                            .build();

                    sendMessage(richMessageData);
                }
            } else {

                showToast(getString(R.string.error_media_file_not_found));

            }
        }
    }

    private void sendLocation(Intent intent) {
        double latitude = intent.getDoubleExtra("myLocationLatitude", 0);
        double longitude = intent.getDoubleExtra("myLocationLongitude", 0);

        // getDoubleExtra defaults to 0, so missing extras and an exact 0,0 position are both
        // treated as no location.
        if (latitude == 0 && longitude == 0) {
            Toast.makeText(getActivity(), getString(R.string.error_location_not_found), Toast.LENGTH_LONG).show();
        } else {
            String address = intent.getStringExtra("myLocationAddress");
            // When the address is null or empty, the formatted coordinates become the message
            // address.
            if (TextUtils.isEmpty(address)) {
                address = MyLocationMapFragmentActivity.formatCoordinates(getActivity(), latitude, longitude);
            }

            RichMessageData richMessageData = new RichMessageData.RichMessageDataBuilder()
                    .setType(RichMessageData.RichMessageType.LOCATION)
                    .setAddress(address)
                    .setLatitude(latitude)
                    .setLongitude(longitude)
                    .build();

            sendMessage(richMessageData);
        }
    }

    /**
     * Builds a PDF attachment from the FAX extra path and sends it as an outbound FAX message to
     * the FAX_NUMBER extra. A null intent does nothing, an empty path shows not-found, and an
     * empty number shows phone-unavailable.
     */
    private void sendFax(Intent intent) {
        if (intent != null) {
            String file = intent.getStringExtra("FAX");
            if (!TextUtils.isEmpty(file)) {
                RichMessageData richMessageData = new RichMessageData.RichMessageDataBuilder()
                        .setType(RichMessageData.RichMessageType.PDF)
                        .setFileUrl(file)
                        .setThumbnailPath(new File(file))
                        .setBody("")
                        .build();

                String faxNumber = intent.getStringExtra("FAX_NUMBER");

                if (!TextUtils.isEmpty(faxNumber)) {
                    FaxMessage message = new FaxMessage.Builder()
                            .setType(Message2.MessageType.FAX)
                            .setDirection(Message2.Direction.OUTBOUND)
                            .setSender(SessionManager.INSTANCE.getUserId(getActivity()))
                            .setRecipient(faxNumber)
                            .setBody("")
                            .setAttachment(richMessageData)
                            .buildFax();

                    // Fax messages go straight to MessagesManager rather than through sendMessage,
                    // so they skip the chat-or-SMS routing.
                    MessagesManager.INSTANCE.processOutgoing(getActivity(), message);
                    showToast(getString(R.string.info_fax_message_sent));
                } else {
                    showPhoneUnavailable();
                }
            } else {
                showToast(getString(R.string.error_media_file_not_found));
            }
        }
    }

    private void applyTranslation(Intent data) {
        // The result of saveTranslationProperties decides the outcome. When it returns true, the
        // new settings are recorded in analytics; when it returns false, the translation error
        // toast is shown.
        MessageTranslationProperties mtp = (MessageTranslationProperties) data.getParcelableExtra("TranslatorMtpObject");
        // Analytics are recorded only when the properties are saved.
        if (MessagesManager.INSTANCE.saveTranslationProperties(mtp)) {
            // Analytics
            AnalyticsTracker.getInstance().trackTranslate(
                    mtp.isEnabled(),
                    mtp.getTranslationScope(),
                    mtp.getDisplayLanguage(),
                    mtp.getFallbackLanguage());
        } else {
            AppUtils.showToast(getActivity(), getString(R.string.error_translating_message), true);
        }
    }

    /**
     * Parses the VCARD XML extra, saves an optional avatar thumbnail, writes a vCard 3.0 text file
     * and sends it as a CONTACT message whose body is the first name.
     */
    private void sendContact(Intent intent) {
        if (intent == null) {
            AppUtils.showToast(getActivity(), getString(R.string.error_no_contact_selected), false);
        } else {
            String vCardXML = intent.getStringExtra("VCARD");
            if (vCardXML != null) {
                VCard vCard;
                // Any exception from parsing, building or sending is caught by the outer try and
                // produces no feedback to the user.
                try {
                    vCard = VCardProvider.createVCardFromXML(vCardXML);
                    byte[] avatarBytes = vCard.getAvatar();
                    File thumbnail = null;
                    // Only a non-empty avatar byte array is decoded; otherwise the message carries
                    // a null thumbnail file.
                    if (avatarBytes != null && avatarBytes.length > 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap photo = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length, options);
                        thumbnail = saveThumbnail(photo);
                    }
                    String number = vCard.getPhoneHome("TEL");
                    String VoxoxNumber = vCard.getPhoneHome("Voxox");
                    String version = "3.0";

                    File file = MediaStorageUtils.createMediaFile(RichMessageData.RichMessageType.CONTACT);

                    // Lines end in CRLF as vCard text uses. For example, first name Ann and number
                    // 555 give N:Ann;, FN:Ann and TEL;TYPE=TEL:555, and a null value is appended
                    // as the text null.
                    StringBuffer contents = new StringBuffer();
                    String crlf = "\r\n";
                    contents.append("BEGIN:VCARD" + crlf)
                            .append("VERSION:" + version + crlf)
                            .append("N:" + vCard.getFirstName() + ";" + crlf)
                            .append("FN:" + vCard.getFirstName() + "" + crlf)
                            .append("TEL;TYPE=TEL:" + number + crlf)
                            .append("TEL;TYPE=Voxox:" + VoxoxNumber + crlf)
                            .append("END:VCARD" + crlf);

                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        // getBytes() uses the platform default charset. A FileNotFoundException is
                        // printed and an IOException dropped, and in either case the message is
                        // still sent.
                        outputStream.write(contents.toString().getBytes());
                        outputStream.flush();
                        outputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                    }

                    RichMessageData richMessageData = new RichMessageData.RichMessageDataBuilder()
                            .setType(RichMessageData.RichMessageType.CONTACT)
                            .setThumbnailPath(file)
                            .setFilePath(thumbnail)
                            .setBody(vCard.getFirstName())
                            .build();

                    sendMessage(richMessageData);

                } catch (Exception e) {
                }
            } else {
                // A null VCARD extra shows the no-storage toast.
                AppUtils.showToast(getActivity(), getString(R.string.error_no_storage_directory_available), true);
            }
        }
    }

    /**
     * Fits the bitmap into a 120x90 box, or a 100x133 box when it is taller than wide, and saves
     * it as a JPEG in a new IMAGE thumbnail file. For example, 480x640 counts as portrait and uses
     * 100x133, while a square 500x500 uses 120x90.
     */
    private File saveThumbnail(Bitmap b) {
        int width = 120;
        int height = 90;

        if (b.getHeight() > b.getWidth()) {
            width = 100;
            height = 133;
        }

        Bitmap scaledBitmap = BitmapUtils2.scaleBitmap(b, width, height, BitmapUtils2.ScaleMode.FIT);

        File thumbnailFile = MediaStorageUtils.createThumbnailFile(getActivity(), RichMessageData.RichMessageType.IMAGE);
        String path = thumbnailFile.getAbsolutePath();

        return BitmapUtils2.saveBitmapAsJpeg(scaledBitmap, path);
    }

    /**
     * Package-private so MediaScanClient can send. The attachment's JSON also serves as the
     * message body.
     */
    void sendMessage(RichMessageData data) {
        sendMessageTo(data.toJsonString(), data);
    }

    private void sendMessageTo(String attachmentAsString, RichMessageData data) {
        // An empty JSON string sends nothing.
        if (!"".equals(attachmentAsString)) {

            // The contact lookup with the cleaned recipient picks the route: a contact with a
            // valid XMPP address gets a chat message, and anything else gets an SMS.
            String cleanedNumber = PhoneNumbers.keepPlusAndDigits(faxNumber);

            if (ContactManager.INSTANCE.findContact(cleanedNumber, -1).hasValidXmpp()) {
                // Chat message
                sendChatMessage(attachmentAsString, data);
            } else {
                // Sms message
                sendSmsMessage(attachmentAsString, data);
            }

        }
    }

    /**
     * Stores an outbound chat message for the current recipient.
     *
     * @param attachmentAsString JSON representation of text / photo / etc.
     */
    private void sendChatMessage(String attachmentAsString, RichMessageData data) {
        // sent stays false only when faxNumber is null, which shows the chat-contact toast.
        boolean sent = false;

        String recipient = faxNumber;

        if (recipient != null) {

            // The chat message carries the raw faxNumber as subject and recipient, not the cleaned
            // form used for the lookup and for SMS.
            ChatMessage2 message = (ChatMessage2) new ChatMessage2.Builder()
                    .setDirection(Message2.Direction.OUTBOUND)
                    .setSender(accountId)
                    .setBody(attachmentAsString)
                    .setSubject(recipient)
                    .setRecipient(faxNumber)
                    .setFromJid(senderNumber)
                    .setAttachment(data)
                    .buildChat();

            MessagesManager.INSTANCE.processOutgoing(getActivity(), message);
            sent = true;
        }

        if (!sent) {
            Toast.makeText(getActivity(), "Chat contact doesn't exist, cannot send message!", Toast.LENGTH_LONG).show();
        }
    }

    private void sendSmsMessage(String attachmentAsString, RichMessageData data) {

        String cleanedNumber = PhoneNumbers.keepPlusAndDigits(faxNumber);

        // The SMS recipient is the cleaned number, and the JSON attachment doubles as the body.
        SmsMessage message = (SmsMessage) new SmsMessage.SmsMessageBuilder()
                .setDirection(Message2.Direction.OUTBOUND)
                .setSender(accountId)
                .setRecipient(cleanedNumber)
                .setBody(attachmentAsString)
                .setAttachment(data)
                .build2();

        MessagesManager.INSTANCE.processOutgoing(getActivity(), message);
    }


    private void showPhoneUnavailable() {
        AppUtils.showToast(getActivity(), getString(R.string.prompt_cannot_send_message_phone_number_unavailable), true);
    }

    @Override
    public void setTabSelected(SherlockFragmentActivity activity, boolean isTabSelected) {

        // The isAdded check guards getResources, which needs an attached fragment. Only selection
        // sets the title; deselection leaves it unchanged.
        if (activity != null && isAdded()) {
            ActionBar actionBar = activity.getSupportActionBar();

            if (isTabSelected) {
                // Set the needed title to the action bar.
                actionBar.setTitle(getResources().getString(R.string.info_title_more));

            }
        }
    }

    /**
     * HttpTask subclass whose hooks fill the inherited url, params and request fields. On result
     * code 0 it writes the parsed model's value into the enclosing fragment's plan-name text; any
     * other code leaves the text unchanged.
     */
    class BalanceLoader extends HttpTask<NamedValueModel, PlanInfoParser> implements HttpTask.HttpTaskListener {

        private final Context context;

        public BalanceLoader(Context context) {
            // Registers itself as listener so that its own onResult receives the outcome.
            setListener(this);
            this.context = context;
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void setUrl() {
            url = ServerConfig.getClientUrlNoSlash();
        }

        @Override
        public void buildParams() {
            params = ApiRequestBuilder.planInfoParams(context);
        }

        @Override
        public void createResponse() {
            request = new PlanInfoParser();
        }

        @Override
        public void onResult(Integer code) {
            // The model is read before the code check, so getModel runs even on a failed request.
            NamedValueModel pi = ((PlanInfoParser) request).getModel();
            if (code.intValue() == 0) {
                planNameText.setText(String.format("%s", pi.getValue()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task runs on every resume, so the plan name is refreshed each time the fragment
        // returns to the foreground.
        new BalanceLoader(getActivity()).execute();
    }
}
