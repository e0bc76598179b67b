/*
 * Profile screen that shows the user's number, names, email, phone number and avatar, read from
 * SessionManager and SessionManager2. refreshProfile rebuilds them on create, on resume and on any
 * change to the "VoxoxSessionPref" file while the screen is resumed. Tapping the avatar opens a
 * two-item dialog handled by ProfilePhotoDialogListener. Camera results (request code 100) and
 * gallery results (300) come back to onActivityResult, which turns them into a file path for
 * setAvatar, and setAvatar decodes, resizes, shows and stores the image. The action bar edit item
 * starts EditProfileActivity, and up acts like back.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.ui.helpers.AvatarHelper;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.BitmapUtils2;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

import java.io.File;

public class ProfileActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = ProfileActivity.class.getName();
    private TextView voxoxNumberHeader;
    private TextView firstNameValue;
    private TextView lastNameValue;
    private TextView emailValue;
    private TextView passwordValue;
    private TextView voxoxNumberValue;
    private ImageView avatarImage;
    private TextView avatarText;
    private ImageView brandedIcon;

    /**
     * Set from SessionManager.INSTANCE in initSettings, which onCreate calls before
     * refreshProfile. Reading profile values before that would go through a null field.
     */
    private com.belrorix.voxox.internal.SessionManager sessionManager;
    /**
     * Package-visible and never assigned in this class. onActivityResult reads it for request code
     * 100, so it must point at the captured photo before that result arrives. If it is null, even
     * a successful capture ends in an error toast.
     */
    File tempPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // Order matters. The session manager and the views must exist before refreshProfile writes
        // into them, and hook attaches the click listener to the avatar view that bindViews found.
        initSettings();
        setupActionBar();

        bindViews();
        refreshProfile();
        hook();
    }

    public void onResume() {

        super.onResume();

        // Register for profile changes
        SharedPreferences sharedPreferences = getSharedPreferences("VoxoxSessionPref", MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Update the UI in case something changed
        refreshProfile();
    }

    protected void onPause() {
        super.onPause();

        // Stop listening for profile changes
        SharedPreferences sharedPreferences = getSharedPreferences("VoxoxSessionPref", MODE_PRIVATE);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void refreshProfile() {

        // Voxox Number
        String userId = sessionManager.getUserId(this);
        // The user id is shown as the account number, formatted as a phone number.
        String formattedPhone = PhoneNumbers.formatPhone(userId);
        voxoxNumberValue.setText(formattedPhone);

        // First Name
        String firstName = sessionManager.getContactTwo(this);
        firstNameValue.setText(firstName);

        // Last Name
        String lastName = sessionManager.getContactThree(this);
        lastNameValue.setText(lastName);

        // Email
        String email = sessionManager.getContactOne(this);
        emailValue.setText(email);

        // External Number
        String externalNumber = sessionManager.getPhoneNumber(this);
        // The value from getPhoneNumber is shown in the view bound as passwordValue, whose id is
        // Profile_password_value_label.
        passwordValue.setText(externalNumber);

        // Avatar
        Bitmap avatar = SessionManager2.INSTANCE.getAvatar(this);
        // With no stored avatar, the default drawable is shown and, further down, the initials of
        // "first last" are written into avatarText. When an avatar exists, avatarText is not set
        // here.
        if (avatar != null) {
            avatarImage.setImageBitmap(avatar);
        } else {
            avatarImage.setImageResource(R.drawable.contact_details_avatar);
        }

        brandedIcon.setImageResource(R.drawable.ic_in_network_tag_contact_details);

        // Voxox Number Banner
        voxoxNumberHeader.setText(getString(R.string.profile_your_voxox_number_header,
                getString(R.string.application_name)));

        // Avatar text
        if (avatar == null) {
            avatarText.setText(AvatarHelper.getInitials(firstName + " " + lastName, this));
        }
    }

    private void initSettings() {

        sessionManager = com.belrorix.voxox.internal.SessionManager.INSTANCE;
    }

    private void bindViews() {

        voxoxNumberValue = (TextView) findViewById(R.id.Profile_voxox_number_value_label);
        firstNameValue = (TextView) findViewById(R.id.Profile_first_name_value_label);
        lastNameValue = (TextView) findViewById(R.id.Profile_last_name_value_label);
        emailValue = (TextView) findViewById(R.id.Profile_email_value_label);
        passwordValue = (TextView) findViewById(R.id.Profile_password_value_label);
        avatarImage = (ImageView) findViewById(R.id.Profile_avatar_image);
        avatarText = (TextView) findViewById(R.id.Profile_avatar_text);
        brandedIcon = (ImageView) findViewById(R.id.Profile_branded_icon);

        voxoxNumberHeader = (TextView) findViewById(R.id.Profile_voxox_number_header_label);
    }

    private void hook() {
        avatarImage.setOnClickListener(this);
    }

    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getString(R.string.profile_header));
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarDetail)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(0, 0, 0, getString(R.string.menu_edit_profile_title));
        menuItem.setIcon(R.drawable.action_bar_edit);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 0 is the edit item added in onCreateOptionsMenu. After starting
            // EditProfileActivity the case falls into default, so the method returns whatever the
            // superclass returns for this item.
            case 0:
                openEditProfile();
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
            // Up is treated the same as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

    }

    private void openEditProfile() {

        startActivity(new Intent(this, EditProfileActivity.class));
    }

    private void showAvatarPicker() {

        // The dialog shows these two items in this order. AlertDialog passes the index of the
        // tapped item to ProfilePhotoDialogListener, which holds this activity.
        final String[] items = {
                getString(R.string.prompt_take_photo), getString(R.string.prompt_from_gallery)
        };
        String title = getString(R.string.prompt_user_avatar);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(items, new ProfilePhotoDialogListener(this));

        // Create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Handle camera response
        if (requestCode == 100) {
            // RESULT_OK with a file passes its absolute path to setAvatar. A cancelled capture
            // shows nothing. Any other result, including RESULT_OK while tempPhotoFile is null,
            // shows the capture error toast.
            if (resultCode == Activity.RESULT_OK && tempPhotoFile != null) {
                // Store photo to wherever we're storing the profile photo
                setAvatar(tempPhotoFile.getAbsolutePath());
            } else if (resultCode != Activity.RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.error_capturing_avatar), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 300) {
            // A gallery result is used only when it is RESULT_OK and the data holds a Uri.
            // RESULT_OK without data or a Uri shows the pick error, as do other results that are
            // not cancellations. MediaStorageUtils turns the Uri into a file path, and setAvatar
            // deals with a null path.
            Uri imageFileUri = null;
            if (data != null) {
                imageFileUri = data.getData();
            }
            if (resultCode == Activity.RESULT_OK && imageFileUri != null) {
                // Store photo to wherever we're storing the profile photo
                setAvatar(MediaStorageUtils.getFilePath(this, imageFileUri));
            } else if (resultCode != Activity.RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.error_picking_avatar), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setAvatar(String filePath) {

        // Only local file paths are decoded. A null path or one starting with "http" gets the
        // not-stored-locally toast instead.
        if (filePath != null && !filePath.startsWith("http")) {

            // Scale down image
            Bitmap bitmap = BitmapUtils2.decodeScaledBitmap(filePath);

            // Validate image
            if (bitmap != null) {
                // The decoded bitmap is forced to 320 by 320 with filtering off and no regard for
                // aspect ratio, so a 640 by 480 decode is squeezed to 320 by 320. The same scaled
                // bitmap is both shown and saved through SessionManager2.
                bitmap = Bitmap.createScaledBitmap(bitmap, 320, 320, false);

                avatarImage.setImageBitmap(bitmap);
                avatarImage.invalidate();
                SessionManager2.INSTANCE.setAvatar(bitmap);

            } else {
                // A null decode means the file could not be read as an image, and the avatar on
                // screen stays unchanged.
                AppUtils.showToast(this, getString(R.string.error_decoding_avatar), true);
            }

        } else {
            AppUtils.showToast(this, getString(R.string.prompt_media_file_not_stored_locally), true);
        }
    }

    public void onClick(View view) {

        // Only the avatar image has this activity as its click listener, set in hook.
        if (view == avatarImage) {
            showAvatarPicker();
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Any change to the session file, whatever its key, rebuilds every field, so values saved
        // elsewhere show up while this screen is resumed.
        refreshProfile();
    }

}
