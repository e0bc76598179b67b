/*
 * Screen for editing the message translation settings passed in the "TranslatorMtpObject" extra:
 * an on/off switch, my language, the contact's language and the translation mode. The language
 * rows open TranslatorLanguageSelectionActivity (request 100) and the mode row opens
 * TranslationModeSelectionActivity (request 300). onActivityResult writes their answers into
 * translationProperties and refreshes the labels. Modes can also be picked straight from the
 * inline list. Any edit sets the changed flag, and onBackPressed returns the edited object with
 * RESULT_OK only when that flag is set. Language names come from the static list held by
 * TranslatorLanguageSelectionActivity. If that list is empty, it is fetched once over HTTP; a
 * failed fetch finishes this screen with result code 1.
 */
package com.belrorix.voxox.ui.messages;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.api.response.EntryListResponse;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.TranslationModeList;
import com.belrorix.voxox.ui.customswitch.Switch;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.CountryParser;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.List;

public class TranslatorActivity  extends SherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Edited in place by every handler below and sent back whole in onBackPressed.
     */
    private MessageTranslationProperties translationProperties;
    /**
     * Built from the scope in the properties; selectMode on it is always paired with
     * setTranslationScopeByIndex, so the list checkmarks and the stored scope agree.
     */
    private TranslationModeList modeSource;
    private Switch enabledSwitch;
    private ListView modeList;
    private TranslationModeAdapter modeAdapter;
    private TextView myLanguageText;
    private TextView contactLanguageText;
    private TextView modeText;
    private ProgressDialog progressDialog;
    /**
     * Set by the switch, the inline list and both selection results, and never reset. It alone
     * decides whether a result is returned.
     */
    private boolean changed;
    private RelativeLayout myLanguageLayout;
    private RelativeLayout contactLanguageLayout;
    private RelativeLayout modeLayout;
    private LinearLayout activeLayout;

    /*--------------------------------------- Activity Methods ------------------------------------*/

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The checkmark item from this menu is handled in onOptionsItemSelected exactly like back.
        new MenuInflater(this).inflate(R.menu.group_messaging_checkmark_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator_selection);

        // The caller must supply this extra; the next line dereferences it at once.
        translationProperties = getIntent().getParcelableExtra("TranslatorMtpObject");
        modeSource = new TranslationModeList(this, translationProperties.getTranslationScope());
        modeAdapter = new TranslationModeAdapter(TranslatorActivity.this, R.layout.translator_mode_item, buildModeItems(modeSource));
        enabledSwitch = (Switch)findViewById(R.id.translator_enabled);
        enabledSwitch.setOnCheckedChangeListener(new SwitchCheckedListener());
        modeList = (ListView) findViewById(R.id.translator_mode_list);
        modeList.setAdapter(modeAdapter);
        modeList.setOnItemClickListener(this);
        myLanguageText = (TextView) findViewById(R.id.translator_my_language);
        contactLanguageText = (TextView) findViewById(R.id.translator_contact_language);
        modeText = (TextView) findViewById(R.id.translator_translation_mode);

        myLanguageLayout = (RelativeLayout) findViewById(R.id.translator_my_language_layout);
        contactLanguageLayout = (RelativeLayout) findViewById(R.id.translator_contact_language_layout);
        modeLayout = (RelativeLayout) findViewById(R.id.translator_translation_mode_layout);
        activeLayout = (LinearLayout) findViewById(R.id.translator_active_layout);

        // Each row layout is null-checked, so a layout without one of these rows simply has
        // nothing to click there.
        if (myLanguageLayout != null) {
            myLanguageLayout.setOnClickListener(this);
        }
        if (contactLanguageLayout != null) {
            contactLanguageLayout.setOnClickListener(this);
        }
        if (modeLayout != null) {
            modeLayout.setOnClickListener(this);
        }
        // If the shared language list is still null, this starts the HTTP load behind a progress
        // dialog; otherwise it posts a refresh to the UI thread. Either way it runs after every
        // view above has been found.
        loadLanguagesIfNeeded();
        setupPlaceholder();
        setupActionBar();
    }

    private void setupPlaceholder() {
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // Shows the title with an up arrow and hides the home icon.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getString(R.string.info_translator));
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarDetail)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog still open from the language load, so it is not left attached
        // to a destroyed activity.
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnCode = true;
        // Handle item selection
        switch (item.getItemId()) {
            // Both the up arrow and the checkmark go through onBackPressed so that the
            // changed-result logic there always runs.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.group_done_checkmark:
                onBackPressed();
                break;
            default:
                // invoke the superclass to handle it
                returnCode = super.onOptionsItemSelected(item);
        }
        return returnCode;
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity with the stored layouts. The numbers 0, 1 and 2 are the
        // selection types that launchSelection and the selection screen understand.
        if (v == myLanguageLayout) {
            launchSelection(0);
        }
        else if (v == contactLanguageLayout) {
            launchSelection(1);
        }
        else if (v == modeLayout) {
            launchSelection(2);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read from the parent because updateEnabledState replaces modeAdapter. The
        // option's value, not the list position, is the index given to both modeSource and the
        // properties.
        ModeItem item = ((TranslationModeAdapter)parent.getAdapter()).getItem(position);
        int index = item.mode.value;
        changed = true;
        modeSource.selectMode(index);
        translationProperties.setTranslationScopeByIndex(index);
        updateLabels();
        // Also rebuilds the adapter, so the checkmark moves to the newly chosen row.
        updateEnabledState();
    }

    @Override
    public void onBackPressed() {
        // pass changed values back to activity
        if (changed) {
            // When nothing changed, no result is set and the caller gets the default
            // RESULT_CANCELED.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("TranslatorMtpObject", translationProperties);
            setResult(RESULT_OK, returnIntent);
        }
        super.onBackPressed();
    }

    /*-------------------------------------- Class methods ----------------------------------------*/

    /**
     * Refresh on UI thread any elements that depends on the loaded translation languages list
     */
    private void refreshLanguagesOnUi() {
        this.runOnUiThread(new TranslatorRefreshRunnable(this));
    }

    /**
     * Needs the shared language list to be loaded, since the display and fallback language codes
     * are looked up in it to get their names. The mode name comes from a fresh option list built
     * from the stored scope. If several options are marked selected, the last one wins; if none
     * is, the label is empty.
     */
    final void updateLabels() {
        EntryListResponse languages = TranslatorLanguageSelectionActivity.getLanguages();
        enabledSwitch.setChecked(translationProperties.isEnabled());
        myLanguageText.setText(languages.getValue(translationProperties.getDisplayLanguage()));
        contactLanguageText.setText(languages.getValue(translationProperties.getFallbackLanguage()));
        TranslationModeList modes = new TranslationModeList(this, translationProperties.getTranslationScope());
        String mode = "";
        for (TranslationModeList.Option m : modes) {
            if (m.selected) {
                mode = m.name;
            }
        }
        modeText.setText(mode);
    }

    final void updateEnabledState() {
        // The switch state drives everything below: the active section is shown or fully removed,
        // and the list and language labels are enabled or disabled.
        boolean active = enabledSwitch.isChecked();
        if (active == true) {
            activeLayout.setVisibility(View.VISIBLE);
        }
        else {
            activeLayout.setVisibility(View.GONE);
        }
        modeList.setEnabled(active);
        myLanguageText.setEnabled(active);
        contactLanguageText.setEnabled(active);
        // A new adapter forces every row to rebind, so each row's ModeViewHolder.updateEnabled
        // re-reads the switch and the checkmarks reflect modeSource.
        modeAdapter = new TranslationModeAdapter(TranslatorActivity.this, R.layout.translator_mode_item, buildModeItems(modeSource));
        modeList.setAdapter(modeAdapter);
    }

    /**
     * Produces one ModeItem per option, in the option list's iteration order.
     */
    private  List<ModeItem> buildModeItems(TranslationModeList objects) {
        List<ModeItem> items = new ArrayList<ModeItem>();
        for (TranslationModeList.Option item : objects) {
            items.add(toModeItem(item));
        }
        return items;
    }

    private ModeItem toModeItem(TranslationModeList.Option item) {
        ModeItem modeItem = new ModeItem();
        modeItem.label = item.name;
        modeItem.mode = item;
        return modeItem;
    }

    /**
     * Launch the language or translation mode selection view
     *
     * @param type the type of selection
     */
    private void launchSelection(int type) {
        // Types 0 and 1 share one activity and request code 100, and pass the current language
        // code so it is shown as selected. Type 2 swaps in the mode screen with request 300 and
        // returns early. Any other type would open the language screen with no preselected code.
        Intent intent = new Intent(this, TranslatorLanguageSelectionActivity.class);
        intent.putExtra("TranslatorLanguageSelectionType", type);
        if (type == 0) {
            intent.putExtra("TranslatorLanguageSelection", translationProperties.getDisplayLanguage());
        }
        else if (type == 1) {
            intent.putExtra("TranslatorLanguageSelection", translationProperties.getFallbackLanguage());
        }
        else if (type == 2) {
            intent = new Intent(this, TranslationModeSelectionActivity.class);
            intent.putExtra("TranslatorMtpObject", translationProperties);
            startActivityForResult(intent, 300);
            return;
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the selection screen's up arrow, leaves the
        // properties untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data == null) {
                        break;
                    }
                    handleLanguageResult(data);
                    break;
                case 300:
                    if (data == null) {
                        break;
                    }
                    handleModeResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the selected language from the language selection list (can be translation language or the fall-back/contact's language)
     * @param data the result of a selected language from the list
     */
    private void handleLanguageResult(Intent data) {
        if (data != null) {
            String value = data.getStringExtra("TranslatorLanguageSelection");
            changed = true;
            // The type is echoed back by the language screen, which tells this method which
            // language to overwrite. An unknown type still marks the screen changed and refreshes
            // the labels, but alters no language.
            switch (data.getIntExtra("TranslatorLanguageSelectionType", -1)) {
                case 0:
                    translationProperties.setDisplayLanguage(value);
                    break;
                case 1:
                    translationProperties.setFallbackLanguage(value);
                    break;
                default:
                    break;
            }
            updateLabels();
        }
    }

    /**
     * Handles the selected mode from the mode selection list
     * @param data the result of a selected mode from the list
     */
    private void handleModeResult(Intent data) {
        if (data != null) {
            // -9999 is a sentinel for a missing extra; in that case nothing changes and changed
            // stays as it was.
            int newMode = data.getIntExtra("TranslatorModeNewMode", -9999);
            if (newMode != -9999) {
                changed = true;
                modeSource.selectMode(newMode);
                translationProperties.setTranslationScopeByIndex(newMode);
                updateLabels();
                updateEnabledState();
            }
        }
    }

    /*------------------------------------------ Helpers ------------------------------------------*/

    private void showProgress() {
        // The dialog is built lazily once and reused. It is not cancelable, so back cannot dismiss
        // it while the load runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            String appName = this.getString(R.string.application_name);
            progressDialog.setTitle(getResources().getString(R.string.progress_dialog_title, appName));
            progressDialog.setMessage(this.getResources().getString(R.string.progress_dialog_message));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        // Clearing the field makes the next showProgress build a fresh dialog, and a second call
        // here does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /*------------------------------------------ Nested classes -----------------------------------*/

    private void loadLanguagesIfNeeded() {
        // Because the list is static, it is fetched only while it is still null; a failed fetch
        // leaves it null for the next launch.
        if (TranslatorLanguageSelectionActivity.getLanguages() == null) {
            LanguageLoadTask taskRunner = new LanguageLoadTask();
            taskRunner.execute();
        }
        else {
            refreshLanguagesOnUi();
        }
    }

    /**
     * Feeds HttpTask its URL, its parameters and a CountryParser as the response handler, and
     * registers itself as the task's listener. onPrepare shows the progress dialog and onResult
     * dismisses it.
     */
    public class LanguageLoadTask extends HttpTask<EntryListResponse, CountryParser> implements HttpTask.HttpTaskListener{
        public LanguageLoadTask() {
            setListener(this);
        }

        @Override
        public void onPrepare() {
            showProgress();
        }

        @Override
        public void setUrl() {
            url = ServerConfig.getTranslatorUrl();
        }

        @Override
        public void buildParams() {
            params = ApiRequestBuilder.languagesParams();
        }

        @Override
        public void createResponse() {
            request = new CountryParser();
        }

        @Override
        public void onResult(Integer code) {
            dismissProgress();
            // Code 0 is taken as success, and the parsed countries become the shared language
            // list. Any other code ends this screen with result 1 and no properties, which the
            // caller cannot confuse with RESULT_OK.
            if (code == 0) {
                TranslatorLanguageSelectionActivity.setLanguages(((CountryParser)request).getCountries());
                refreshLanguagesOnUi();
            }
            else {
                Intent returnIntent = new Intent();
                setResult(1, returnIntent);
                finish();
            }
        }
    }

    public class TranslationModeAdapter extends ArrayAdapter<ModeItem> {
        Context context;
        LayoutInflater inflater;

        public TranslationModeAdapter(Context context, int layoutResourceId, List<ModeItem> data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModeItem item = getItem(position);
            View view = convertView;
            // Recycled rows keep their ModeViewHolder in the view tag, so only new rows are
            // inflated.
            if (view == null) {
                view = createView();
            }
            ModeViewHolder holder = (ModeViewHolder) view.getTag();
            bindView(holder, item, position);
            // Runs on every bind, so a row's enabled look always follows the switch at the moment
            // it is drawn.
            holder.updateEnabled();
            return view;
        }

        private void bindView(ModeViewHolder holder, ModeItem item, int position) {
            holder.label.setText(item.label);
            int icon = android.R.color.transparent;
            // Only the option marked selected shows the checkmark; the rest get a transparent
            // image that keeps the same space.
            if (item.mode.selected) {
                icon = R.drawable.checkmark_blue;
            }
            holder.checkIcon.setImageResource(icon);
            holder.checkIcon.setTag(Integer.valueOf(position));
        }

        private View createView() {
            ModeViewHolder holder = new ModeViewHolder();
            View view =  inflater.inflate(R.layout.translator_mode_item, null);
            holder.label = (TextView)view.findViewById(R.id.translator_mode_text);
            holder.checkIcon = (ImageView) view.findViewById(R.id.translator_mode_btn);
            view.setTag(holder);
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        private class ModeViewHolder {
            TextView label;
            ImageView checkIcon;
            public void updateEnabled() {
                boolean enabled = enabledSwitch.isChecked();
                checkIcon.setEnabled(enabled);
                label.setEnabled(enabled);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single row type, so any convertView can be reused for any position.
            return 0;
        }
    }

    public class ModeItem {
        public String label;
        public TranslationModeList.Option mode;
    }


    public class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A toggle counts as an edit: it writes the new flag into the properties and then
            // shows or hides the settings to match.
            changed = true;
            TranslatorActivity.this.translationProperties.setEnabled(isChecked);
            updateEnabledState();
        }
    }
}
