/*
 * Lets the signed-in user edit first name, last name and email, and optionally change the
 * password, with the fields prefilled from SessionManager. onClick sends the reset buttons to
 * clearText, the password row to showPasswordChange, cancel to finish and save to saveProfile.
 * saveProfile checks the password fields and only then starts a ProfileSaveCallback with the
 * entered values. The inner ProfileSaveTask builds the update request, shows the shared
 * progressDialog while it runs, and on a zero result writes the values and any returned profile
 * back into SessionManager. Its constructor builds progressDialog from context, so onCreate must
 * have set context before any save starts.
 */
package com.belrorix.voxox.ui.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.xml.handler.DataSummaryResponseParser;
import com.belrorix.voxox.api.response.GroupDetailsModel;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.protocols.sip.SipManager;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.utils.query.InputValidator;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.voicepass.R;

/**
 * One onClick handles every button and the password row, and it tells them apart by view id.
 */
public final class EditProfileActivity extends BaseActivity
        implements View.OnClickListener
{

    /**
     * Set to the activity in onCreate; the inner task uses it for strings, the dialog and
     * SessionManager calls, so it must not be null when a task is built.
     */
    Context context;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    EditText confirmPasswordEdit;
    private LinearLayout editPasswordLayout;
    private LinearLayout passwordChangeLayout;
    /**
     * Created anew by each ProfileSaveTask constructor, shown in onPrepare, dismissed in onResult,
     * and dismissed and cleared in onDestroy if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Each watcher is built at construction with this activity, and onCreate attaches it to its
     * password field.
     */
    private final TextWatcher oldPasswordWatcher = new FieldValidationWatcher(this);
    private final TextWatcher newPasswordWatcher = new SecondFieldValidationWatcher(this);
    private final TextWatcher confirmPasswordWatcher = new PasswordConfirmWatcher(this);

    public EditProfileActivity()
    {
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_profile);
        context = this;
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setTitle(getString(R.string.menu_edit_profile_title));
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
        firstNameEdit = (EditText)findViewById(R.id.EditProfile_firstname_value_label);
        lastNameEdit = (EditText)findViewById(R.id.EditProfile_lastname_value_label);
        emailEdit = (EditText)findViewById(R.id.EditProfile_email_value_label);
        oldPasswordEdit = (EditText)findViewById(R.id.EditProfile_old_password_value_label);
        newPasswordEdit = (EditText)findViewById(R.id.EditProfile_new_password_value_label);
        confirmPasswordEdit = (EditText)findViewById(R.id.EditProfile_confirm_password_value_label);
        editPasswordLayout = (LinearLayout)findViewById(R.id.edit_password_layout);
        passwordChangeLayout = (LinearLayout)findViewById(R.id.EditProfile_password_change_layout);
        oldPasswordEdit.addTextChangedListener(oldPasswordWatcher);
        newPasswordEdit.addTextChangedListener(newPasswordWatcher);
        confirmPasswordEdit.addTextChangedListener(confirmPasswordWatcher);
        editPasswordLayout.setOnClickListener(this);
        findViewById(R.id.EditProfile_cancel_btn).setOnClickListener(this);
        findViewById(R.id.EditProfile_save_btn).setOnClickListener(this);
        findViewById(R.id.EditProfile_old_pswd_input_reset_btn).setOnClickListener(this);
        findViewById(R.id.EditProfile_new_pswd_input_reset_btn).setOnClickListener(this);
        findViewById(R.id.EditProfile_confirm_pswd_input_reset_btn).setOnClickListener(this);
        findViewById(R.id.EditProfile_first_name_input_reset_btn).setOnClickListener(this);
        findViewById(R.id.EditProfile_last_name_input_reset_btn).setOnClickListener(this);
        findViewById(R.id.EditProfile_email_input_reset_btn).setOnClickListener(this);
        // Prefill mapping: first name from getContactTwo, last name from getContactThree, email
        // from getContactOne; the save task writes them back through saveOptionalValues(email,
        // first, last).
        firstNameEdit.setText(SessionManager.INSTANCE.getContactTwo(this));
        lastNameEdit.setText(SessionManager.INSTANCE.getContactThree(this));
        emailEdit.setText(SessionManager.INSTANCE.getContactOne(this));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing on destroy keeps a showing dialog from outliving its window when the activity
        // closes during a save.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag;
        // Only the matching item id leads to onBackPressed and returns true; every other item is
        // passed to the superclass.
        if(menuitem.getItemId() == 16908332)
        {
            onBackPressed();
            flag = true;
        } else
        {
            flag = super.onOptionsItemSelected(menuitem);
        }
        return flag;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.EditProfile_first_name_input_reset_btn:
                clearText(firstNameEdit);
                break;

            case R.id.EditProfile_last_name_input_reset_btn:
                clearText(lastNameEdit);
                break;

            case R.id.EditProfile_email_input_reset_btn:
                clearText(emailEdit);
                break;

            case R.id.edit_password_layout:
                showPasswordChange();
                break;

            case R.id.EditProfile_old_pswd_input_reset_btn:
                clearText(oldPasswordEdit);
                break;

            case R.id.EditProfile_new_pswd_input_reset_btn:
                clearText(newPasswordEdit);
                break;

            case R.id.EditProfile_confirm_pswd_input_reset_btn:
                clearText(confirmPasswordEdit);
                break;

            case R.id.EditProfile_cancel_btn:
                finish();
                break;

            case R.id.EditProfile_save_btn:
                saveProfile();
                break;
            default:
                break;
        }
    }

    private void clearText(EditText widget)
    {
        // A null text leaves the field empty, and any TextWatcher attached to the field, such as
        // those on the password fields, is told of the change.
        widget.setText(null);
    }

    private void saveProfile()
    {
        // The keyboard is hidden first so the toasts and errors below can be seen.
        hideKeyboard();
        String normalizedPassword = null;
        String oldPassword = oldPasswordEdit.getText().toString();
        boolean inputValid;
        // When both new-password fields are empty the save covers the profile only:
        // normalizedPassword stays null and the old-password field is ignored, even if it holds
        // text.
        if(newPasswordEdit.getText().length() == 0 && confirmPasswordEdit.getText().length() == 0)
        {
            inputValid = true;
        } else
        if(oldPassword != null)
        {
            // The entered old password must equal the value SessionManager.getPhoneNumber returns;
            // otherwise the field shows an error, a toast appears and nothing is sent.
            if(oldPassword.equals(SessionManager.INSTANCE.getPhoneNumber(this)))
            {
                // On a mismatch both new fields are emptied and focus goes back to the
                // new-password field, so the user retypes both.
                if(!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString()))
                {
                    AppUtils.showToast(this, getString(R.string.prompt_password_not_matched), true);
                    clearText(newPasswordEdit);
                    clearText(confirmPasswordEdit);
                    newPasswordEdit.requestFocus();
                    inputValid = false;
                } else
                {
                    normalizedPassword = InputValidator.normalizePassword(newPasswordEdit.getText().toString());
                    // The normalized length must lie between 2 and 50 inclusive: a 1-character
                    // result is too short, a 51-character one too long, and 2 or 50 pass.
                    if(normalizedPassword.length() < 2)
                    {
                        AppUtils.showToast(this, getString(R.string.error_invalid_password_to_short), true);
                        inputValid = false;
                    } else
                    if(normalizedPassword.length() > 50)
                    {
                        AppUtils.showToast(this, getString(R.string.error_invalid_password_to_long), true);
                        inputValid = false;
                    } else
                    {
                        inputValid = true;
                    }
                }
            } else
            {
                oldPasswordEdit.setError(getString(R.string.prompt_password_incorrect));
                AppUtils.showToast(this, getString(R.string.prompt_password_incorrect), true);
                inputValid = false;
            }
        } else
        {
            inputValid = false;
        }
        // When valid, the task gets the raw text of the three profile fields and
        // normalizedPassword, which is null when the password is not changing.
        if(inputValid)
            (new ProfileSaveCallback(this, firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), emailEdit.getText().toString(), normalizedPassword)).execute(new Void[0]);
    }

    private void showPasswordChange()
    {
        // The password fields appear and the row that opened them is removed, so this runs at
        // most once per screen instance.
        passwordChangeLayout.setVisibility(View.VISIBLE);
        editPasswordLayout.setVisibility(View.GONE);
    }

    class ProfileSaveTask extends HttpTask<GroupDetailsModel, DataSummaryResponseParser>
            implements HttpTask.HttpTaskListener
    {

        /**
         * Captured at construction, so edits made in the fields after Save is tapped do not change
         * what is sent or stored.
         */
        private final String firstName;
        private final String lastName;
        private final String email;
        private final String password;

        @Override
        public void onPrepare()
        {
            // saveEncryptedToken runs before the request goes out, with null when the password is
            // unchanged; saveEncryptedNumber below runs only on a successful reply that carries a token.
            SessionManager.INSTANCE.saveEncryptedToken(context, password);
            String appName = context.getString(R.string.application_name);
            progressDialog.setTitle(context.getString(R.string.progress_dialog_title, new Object[] {
                    appName
            }));
            progressDialog.setMessage(context.getString(R.string.progress_dialog_message));
            // The dialog cannot be cancelled by Back or by an outside touch, so it stays up until
            // onResult dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public void onResult(Integer integer)
        {
            if(progressDialog != null)
                progressDialog.dismiss();
            // Result 0 is success, 1 is logged as a failure, and any other value is logged as an
            // exception and reported as a connection timeout.
            if(integer.intValue() == 0)
            {
                // The edited names and email are stored on every success, whether or not the reply
                // carries a token.
                SessionManager.INSTANCE.saveOptionalValues(email, firstName, lastName);
                GroupDetailsModel companymodel = ((DataSummaryResponseParser)request).getModel();
                // The returned profile is saved and SipManager is asked to update only when the
                // reply has a non-empty token; a new password is stored through
                // saveEncryptedNumber only in that case too.
                if(!TextUtils.isEmpty(companymodel.getToken()))
                {
                    if(!TextUtils.isEmpty(password))
                        SessionManager.INSTANCE.saveEncryptedNumber(context, password);
                    SessionManager.INSTANCE.saveUserProfile(context, companymodel);
                    SipManager.INSTANCE.updateProfileIfChanged();
                }
                AppUtils.showToast(context, context.getString(R.string.prompt_profile_changed), true);
            } else
            if(1 == integer.intValue())
            {
                Log.w("EditProfileActivity", "UpdateCompanyUserProfileTask.onTaskDone() result = FAILURE");
                AppUtils.showToast(context, context.getString(R.string.prompt_profile_not_changed), true);
            } else
            {
                Log.e("EditProfileActivity", "UpdateCompanyUserProfileTask.onTaskDone() result = EXCEPTION");
                AppUtils.showToast(context, context.getString(R.string.error_connection_timeout), true);
            }
        }

        @Override
        public void setUrl()
        {
            url = ServerConfig.getClientUrlNoSlashAlt();
        }

        @Override
        public void buildParams()
        {
            // The password passed here may be null when only the profile fields changed.
            params = ApiRequestBuilder.updateCompanyUserProfileParams(context, firstName, lastName, email, password);
        }

        @Override
        public void createResponse()
        {
            // onResult casts request to DataSummaryResponseParser, so the parser made here must
            // stay of that type.
            request = new DataSummaryResponseParser();
        }

        public ProfileSaveTask(String first, String last, String e, String p)
        {
            super(20000);
            // The task is its own listener, so HttpTask calls back into onPrepare and onResult
            // above.
            setListener(this);
            firstName = first;
            lastName = last;
            email = e;
            password = p;
            // This needs the outer activity's context to be set already; a dialog built here
            // replaces any earlier one held in the field.
            progressDialog = new ProgressDialog(context);
        }
    }

}
