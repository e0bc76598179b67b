/*
 * Shows the languages from a static list that the caller must fill through setLanguages before
 * launch; onCreate throws if it is empty. It returns the key of the language the user taps. The
 * entries are expanded into allItems, with a one-letter header row before each new initial, and
 * copied into filteredItems, which is what the adapter displays. filterItems rebuilds
 * filteredItems from a search string. Tapping a language row, not a header, returns its key and
 * the selection type with RESULT_OK and finishes.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.belrorix.voxox.api.response.EntryListResponse;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.List;

public class TranslatorLanguageSelectionActivity extends SherlockActivity implements AdapterView.OnItemClickListener
{
    ArrayAdapter<LanguageItem> adapter;
    private String selectedCode;
    private String title;
    private int selectionType;
    private ListView listView;
    /**
     * Shared by every instance and by TranslatorActivity, which loads it; it has to be non-null
     * before onCreate runs.
     */
    private static EntryListResponse languages;

    /**
     * The entry whose key matches selectedCode, ignoring case. It stays null when no key matches.
     */
    EntryListResponse.Param selectedLanguage;

    private ArrayList<LanguageItem> allItems;
    private ArrayList<LanguageItem> filteredItems;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.selectionType = -1;
        this.allItems = new ArrayList<LanguageItem>();
        this.filteredItems = new ArrayList<LanguageItem>();

        setContentView(R.layout.activity_translator_language_selection);
        // Checked before readIntentExtras and the list building, because both later steps
        // dereference languages.
        if (languages == null) {
            throw new IllegalStateException("Languages list is not populated (call to setTranslatorLanguages() before lanunching the activity!)");
        }
        readIntentExtras();

        // Keeps the keyboard hidden on entry, so the full list is visible until the search field
        // is used.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listView = (ListView) findViewById(R.id.translatorLanguageSelection_list);
        listView.setOnItemClickListener(this);

        reloadList();
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
    }

    private void readIntentExtras() {
        this.selectionType = getIntent().getIntExtra("TranslatorLanguageSelectionType", -1);
        this.selectedCode = getIntent().getStringExtra("TranslatorLanguageSelection");
        // Any type other than 1, including the -1 used when the extra is missing, gets the
        // my-language title.
        switch (this.selectionType) {
            case 0:
                this.title = getResources().getString(R.string.info_translation_my_language);
                break;
            case 1:
                this.title = getResources().getString(R.string.info_translate_contact_language_title);
                break;
            default:
                this.title = getResources().getString(R.string.info_translation_my_language);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.translator_language_actionbar, menu);

        MenuItem searchItem = menu.findItem(R.id.translator_language_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The search listeners are attached only when the menu item's action view is present.
        if (searchView != null) {
            searchView.setOnQueryTextListener(new TranslatorSearchQueryListener(this));
            searchView.setOnQueryTextFocusChangeListener(new LanguageSearchFocusListener(this, searchView, searchItem));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing here sets no result, so the caller treats it as a cancel.
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageAdapter adapter = (LanguageAdapter) parent.getAdapter();
        // Clicks on header rows are ignored. A language click updates the highlight before setting
        // the result and finishing.
        if (adapter.getItem(position).isLanguage()) {
            selectedCode = adapter.getItem(position).language.getKey();
            updateSelectedLanguage();
            refreshAdapter();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("TranslatorLanguageSelectionType", selectionType);
            returnIntent.putExtra("TranslatorLanguageSelection", selectedCode);
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    private void refreshAdapter() {
        // Each refresh wraps the same filteredItems list in a new adapter, so any change to that
        // list shows after the next refresh.
        adapter = new LanguageAdapter(this, R.layout.translator_language_list_item, filteredItems);
        listView.setAdapter(adapter);
    }

    /**
     * Reset the list of languages according to the loaded languages list.
     */
    private void reloadList() {
        updateSelectedLanguage();
        buildItems(languages);
        refreshAdapter();
    }

    /**
     * Set the current language code that should be highlighted as selected in the list.
     */
    private void updateSelectedLanguage() {
        // A linear scan that stops at the first key equal to selectedCode, ignoring case. A null
        // or unknown code matches nothing, and the previous selectedLanguage is kept.
        for (EntryListResponse.Param language : languages.getEntries()) {
            if (language.getKey().equalsIgnoreCase(selectedCode)) {
                selectedLanguage = language;
                break;
            }
        }
    }

    /**
     * Filter items to keep only those matching the provided text.
     * @param text the search text
     */
    void filterItems(String text) {
        // Empty text restores every row, headers included. Otherwise only language rows whose name
        // contains the text, compared in lower case, are kept, and headers are dropped: "en" keeps
        // both "English" and "French".
        if (allItems != null) {
            filteredItems.clear();
            if (!TextUtils.isEmpty(text)) {
                text = text.toLowerCase();
                for (LanguageItem item : allItems) {
                    if (item.isLanguage() && item.language.getValue().toLowerCase().contains(text)) {
                        filteredItems.add(item);
                    }
                }
            }
            else {
                filteredItems.addAll(allItems);
            }
            refreshAdapter();
        }
    }

    /**
     * The header check runs before each item is added, so a new header always comes before its
     * first language. For sorted names "Arabic", "Armenian", "Bengali" this yields A, Arabic,
     * Armenian, B, Bengali; unsorted names can repeat a letter's header.
     */
    private List<LanguageItem> buildItems(EntryListResponse objects) {
        allItems.clear();
        LanguageItem lastHeader = null;
        for (int i = 0; i < objects.getEntries().size(); i++) {
            LanguageItem item = toLanguageItem(objects.getEntries().get(i));
            lastHeader = groupHeaderFor(item, lastHeader, objects.getEntries());
            allItems.add(item);
        }

        filteredItems.addAll(allItems);

        return allItems;
    }

    private LanguageItem groupHeaderFor(LanguageItem item, LanguageItem lastHeader, List<EntryListResponse.Param> objects) {
        // A header is added whenever the name does not start with the last header's letter. Both
        // strings come from entry values, so the comparison is case-sensitive.
        if (lastHeader == null || !item.text.startsWith(lastHeader.text)) {
            LanguageItem header = new LanguageItem();
            header.text = item.language.getValue().substring(0, 1);
            header.type = 0;
            allItems.add(header);
            lastHeader = header;
        }

        return lastHeader;
    }

    private LanguageItem toLanguageItem(EntryListResponse.Param item) {
        LanguageItem modeItem = new LanguageItem();
        modeItem.text = item.getValue();
        modeItem.language = item;
        return modeItem;
    }


    public class LanguageAdapter extends ArrayAdapter<LanguageItem>
    {
        private final Context context;
        private final LayoutInflater inflater;

        public LanguageAdapter(Context context, int textViewResourceId, List<LanguageItem> objects)
        {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.inflater = (LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LanguageItem item = getItem(position);
            // Rows are never recycled; each call inflates a new view, because headers and
            // languages use different layouts.
            View view = createView(item);
            bindText((LanguageViewHolder)view.getTag(), item);
            bindSelection((LanguageViewHolder)view.getTag(), item);
            return view;
        }

        private View createView(LanguageItem item) {
            LanguageViewHolder holder = new LanguageViewHolder();
            View view;
            // Type 1 gets the language row layout, and any other type gets the section header
            // layout, whose holder has only headerText set.
            if (item.type == 1) {
                view =  inflater.inflate(R.layout.translator_language_list_item, null);
                holder.languageText = (TextView) view.findViewById(R.id.translatorLanguageSelection_language);
                holder.selectedIcon = (ImageView) view.findViewById(R.id.translatorLanguageSelection_selected);
            }
            else {
                view =  inflater.inflate(R.layout.country_code_section_header, null);
                holder.headerText = (TextView) view.findViewById(R.id.country_code_section_header);
            }
            view.setTag(holder);
            return view;
        }

        private void bindText(LanguageViewHolder holder, LanguageItem item) {
            if (item.isLanguage()) {
                holder.languageText.setText(item.text);
            }
            else {
                holder.headerText.setText(item.text);
            }
        }

        private void bindSelection(LanguageViewHolder holder, LanguageItem item) {
            if (item.isLanguage()) {
                // selectedLanguage is taken from the same entry list, so an exact key match is
                // enough here even though the lookup ignored case.
                if (selectedLanguage != null && item.language.getKey().equals(selectedLanguage.getKey()))
                {
                    holder.selectedIcon.setImageResource(R.drawable.checkmark_blue);
                }
                else
                {
                    holder.selectedIcon.setImageResource(android.R.color.transparent);
                }
            }
        }

        private class LanguageViewHolder {
            TextView languageText;
            ImageView selectedIcon;
            TextView headerText;
        }
    }

    public class LanguageItem {
        public String text;
        public EntryListResponse.Param language;
        public boolean isLanguage() {
            return type == 1;
        }
        /**
         * Defaults to 1 for a language row; header rows are set to 0 in groupHeaderFor.
         */
        public int type = 1;
    }

    /**
     * Must be called with a loaded list before this activity is started; TranslatorActivity does
     * so after its HTTP load.
     */
    public static void setLanguages(EntryListResponse list) {
        languages = list;
    }

    public static EntryListResponse getLanguages() {
        return languages;
    }
}
