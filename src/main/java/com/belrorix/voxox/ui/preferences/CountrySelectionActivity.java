/*
 * Shows a searchable, letter-sectioned list of countries and hands the tapped country back to the
 * calling activity as a result. The activity hosts one list fragment, takes its action bar title
 * from a "TITLE" extra, and sends the back key to the fragment first so an open search box closes
 * before the screen does. The fragment builds its rows from the phone-format XML through
 * CountryCodeList, inserts letter headers between countries, filters by searchText and marks the
 * country given by the "SELECTED_COUNTRY" extra or saved in SessionManager. Each rebuild makes a
 * new CountryAdapter, whose fast-scroll section letters are fixed when it is constructed.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.sip.CountryCodeList;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionActivity extends SherlockFragmentActivity {

    /**
     * Kept so onBackPressed can ask the fragment whether it consumed the back key.
     */
    private CountryListFragment countryListFragment;
    /**
     * Action bar title, read once in onCreate before setupActionBar uses it.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a configuration change the fragment manager has already restored the fragment in
        // the content area, so it is reused instead of adding a second list on top of it.
        FragmentManager fragManager = getSupportFragmentManager();
        Fragment fragment = fragManager.findFragmentById(android.R.id.content);
        if (fragment == null) {
            countryListFragment = new CountryListFragment();
            fragManager.beginTransaction().add(android.R.id.content, countryListFragment).commit();
        } else {
            countryListFragment = (CountryListFragment) fragment;
        }

        title = getString(R.string.info_country_code_lower);

        // The title defaults to the country-code string and is replaced only when the launching
        // intent carries a "TITLE" extra.
        if (getIntent().getExtras().containsKey("TITLE")) {
            title = getIntent().getExtras().getString("TITLE");
        }

        setupActionBar();
    }

    /**
     * Title-only action bar with an up arrow; the home icon is hidden and replaced by a
     * transparent drawable so no logo space shows.
     */
    private void setupActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT)); // trick to remove app logo
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search box; only when none was open does the activity handle
        // back normally and close.
        if(!countryListFragment.closeSearchIfOpen()) {
            super.onBackPressed();
        }
    }

    /**
     * Lists country rows and letter headers, tracks the preselected country and returns the tapped
     * row's values to the activity.
     */
    public static class CountryListFragment extends SherlockListFragment implements AdapterView.OnItemClickListener {

        private CountryFlagLoader flagLoader;
        private CountryCodeList countryCodes;
        private CountryAdapter adapter;
        /**
         * Row for the preselected country, set during buildCountryItems; updateCheckmark compares
         * every country row against it, and getSelectedPosition falls back to the first row after
         * the pinned ones when it is still null.
         */
        private CountryItem selectedItem;
        private Typeface typeface;
        private Typeface headerTypeface;

        /**
         * Current filter text; null or empty means no filtering, and buildCountryItems turns null
         * into "" before anything reads it.
         */
        String searchText;
        private View searchBoxLayout;
        EditText searchBox;
        View.OnKeyListener keyListener = new CountryKeyListener(this);
        TextWatcher textWatcher = new CountrySearchTextWatcher(this);

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The search box belongs to the layout this fragment inflates into the activity's
            // content, so it is looked up through the activity once the views exist.
            searchBoxLayout = getActivity().findViewById(R.id.CountrySelection_searchbox_layout);
            searchBox = (EditText)getActivity().findViewById(R.id.CountrySelection_searchbox_text);

            searchBox.setHint(getResources().getString(R.string.hint_search_country));
            searchBox.setOnKeyListener(keyListener);
            searchBox.setImeActionLabel("Go", KeyEvent.KEYCODE_ENTER);
            searchBox.setTypeface(typeface);

            setHasOptionsMenu(true);
            flagLoader = new CountryFlagLoader(getActivity());
            // The country data is parsed from the phoneformats XML resource each time the
            // fragment's activity is created.
            countryCodes = new CountryCodeList(getResources().getXml(R.xml.phoneformats));
            // buildCountryItems runs as a constructor argument, before CountryAdapter's field
            // initializer calls buildSectionLetters, so searchText is already non-null when the
            // adapter reads it.
            adapter = new CountryAdapter(getActivity(), R.layout.country_code_item, buildCountryItems());
            setListAdapter(adapter);
            getListView().setOnItemClickListener(this);
        }

        /**
         * Swaps the action bar for the search box and attaches the text watcher only while the box
         * is visible, then raises the keyboard on it.
         */
        public void showSearch() {
            getSherlockActivity().getSupportActionBar().hide();
            searchBoxLayout.setVisibility(View.VISIBLE);
            searchBox.addTextChangedListener(textWatcher);
            searchBox.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
        }

        /**
         * Undoes showSearch. The watcher is removed before the text is cleared so clearing it does
         * not trigger another search; searchText is then reset and the full list rebuilt.
         */
        public void hideSearch() {
            getSherlockActivity().getSupportActionBar().show();
            searchBoxLayout.setVisibility(View.GONE);
            try {
            searchBox.removeTextChangedListener(textWatcher);
            } catch (Exception exc) { }
            searchBox.setText("");
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(),0);
            searchText = null;
            refreshAdapter();
        }

        /**
         * Returns true when it closed a visible search box, which tells onBackPressed the key was
         * consumed.
         */
        private boolean closeSearchIfOpen() {
            boolean result = false;
            if(searchBoxLayout.getVisibility()==View.VISIBLE) {
                hideSearch();
                result = true;
            }
            return result;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is inflated without a parent; the fragment manager attaches the returned
            // view to the container.
            return inflater.inflate(R.layout.activity_country_selection, null);
        }

        @Override
        public void onResume() {

            super.onResume();

            // scroll so the selected item shows one row below the top of the list
            int selectedPosition = getSelectedPosition();
            // Backs up one row so the row above the selection stays visible; position 0 stays 0,
            // e.g. selected position 7 scrolls to 6.
            if (selectedPosition > 0)
                selectedPosition = selectedPosition - 1;
            setSelection(selectedPosition);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.search_actionbar, menu);
        }

        /**
         * A new adapter is built instead of updating the old one because the section letters are
         * computed only when the adapter is constructed and depend on searchText.
         */
        final void refreshAdapter() {
            adapter = null;
            adapter = new CountryAdapter(getActivity(), R.layout.country_code_item, buildCountryItems());
            setListAdapter(adapter);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
                // Search opens the in-page search box; the up arrow finishes the activity without
                // setting a result.
                case R.id.menuitem_search:
                    showSearch();
                    break;
                case android.R.id.home:
                    getActivity().finish();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
            return result;
        }

        private CountryItem createItem(CountryCodeList.Country countryInfo) {
            CountryItem item = new CountryItem();
            item.displayName = countryInfo.getCountryName();
            item.countryInfo = countryInfo;
            return item;
        }

        /**
         * Returns the header for the item's first letter, adding a new header row to items when
         * there is no current header or the name does not start with its letter. For example,
         * "Albania" reuses header "A" from "Afghanistan", while "Bahamas" adds header "B".
         */
        private CountryItem getOrCreateSectionHeader(CountryItem item, CountryItem sectionHeader, List<CountryItem> items){
            if (sectionHeader == null || (!item.displayName.startsWith(sectionHeader.displayName))){
                new CountryItem();
                sectionHeader = new CountryItem();
                sectionHeader.displayName = item.displayName.substring(0, 1);
                sectionHeader.itemType = CountryAdapter.ViewHolder.TYPE_SECTION_HEADER;
                items.add(sectionHeader);
            }
            return sectionHeader;
        }

        /**
         * Builds the rows in the order given by getSortedCountries("us"), adding a header before
         * each new first letter, recording the preselected country and dropping rows that don't
         * match searchText.
         */
        private List<CountryItem> buildCountryItems(){

            List<CountryCodeList.Country> countryInfos = countryCodes.getSortedCountries("us");
            String selectedItemFromPrefs = getSelectedCountry();
            List<CountryItem> items = new ArrayList<CountryItem>();
            CountryItem sectionHeader =  null;

            if (TextUtils.isEmpty(searchText)) {
                searchText = "";
            }

            for (int i=0; i < countryInfos.size(); i++){
                boolean skip = false;
                CountryCodeList.Country countryInfo = countryInfos.get(i);
                CountryItem item = createItem(countryInfo);

                // adjusted the initial items by number of pinned items, that is
                // because for pinned items we don't need a section and we want them to stay
                // at the top of list
                if (i > countryCodes.getPinnedCount()){
                    String countryName = item.displayName.toLowerCase();
                    String searchTextTrimmed = searchText.trim().toLowerCase();
                    // While searching, headers are made only for names sharing the search's first
                    // letter. Searching "ge" creates header "G" at "Gabon" even though Gabon
                    // itself is then filtered out, while "Georgia" and "Germany" are kept.
                    String compareText = searchTextTrimmed.length()>0?searchTextTrimmed.substring(0, 1):"";
                    if (compareText.isEmpty() || countryName.startsWith(compareText))
                        sectionHeader = getOrCreateSectionHeader(item, sectionHeader, items);
                }

                // track the selected item here
                if (countryInfo.getCountryCode().equals(selectedItemFromPrefs)){
                    selectedItem = item ;
                }

                // skip items that don't match the search text
                String countryName = item.displayName.toLowerCase();
                String searchTextTrimmed = searchText.trim().toLowerCase();
                // Case-insensitive prefix match on the trimmed search text; pinned rows are
                // filtered the same way as the others.
                if (!(searchTextTrimmed.isEmpty() || countryName.startsWith(searchTextTrimmed)))
                    skip = true;

                if (!skip)
                    items.add(item);
            }
            return items;
        }

        /**
         * Returns the country code to mark as selected, which buildCountryItems compares against
         * each country's code.
         */
        private String getSelectedCountry(){
            // attempt to use a value set in the intent.
            // if none is found, then ask the SessionManager for the default.
            String selected = getActivity().getIntent().getStringExtra ("SELECTED_COUNTRY");
            if (selected == null) {
                selected = SessionManager.INSTANCE.getSavedCountryCode(getActivity());
            }

            Log.d("CountrySelectionActivity", "Selected Country: " + selected);
            return selected;
        }

        /**
         * Returns the adapter position of the selected row, or 0 when its name is "None". With no
         * match from the preselected code it falls back to the row at index getPinnedCount().
         */
        private int getSelectedPosition() {

            int position = 0;

            if (selectedItem == null) {
                selectedItem = adapter.getItem(countryCodes.getPinnedCount());
            }

            if (! selectedItem.displayName.equals("None"))
                position = adapter.getPosition(selectedItem);

            return position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Header rows have no countryCode view, so taps on them leave codeTextView null and
            // are ignored.
            TextView codeTextView = (TextView) view.findViewById(R.id.countryCode);
            TextView dialingCodeTextView = (TextView) view.findViewById(R.id.dialingCode);
            TextView nameTextView = (TextView) view.findViewById(R.id.countryName);

            if (codeTextView != null) {

                codeTextView.setBackgroundColor(getResources().getColor(R.color.colorBgPressedLight));
                String code = codeTextView.getText().toString();
                String dialingCode = dialingCodeTextView.getText().toString();
                String name = nameTextView.getText().toString();

                // The caller receives the row's displayed code, dialing code and name under these
                // three extras with RESULT_OK, and the activity then closes.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("SELECTED_COUNTRY", code);
                returnIntent.putExtra("SELECTED_DIALING_CODE", dialingCode);
                returnIntent.putExtra("SELECTED_COUNTRY_NAME", name);
                getActivity().setResult(RESULT_OK, returnIntent);
                getActivity().finish();
            }
        }

        /**
         * One type serves both row kinds; header items carry only a letter in displayName and
         * leave countryInfo null.
         */
        public class CountryItem {

            public String displayName;
            public CountryCodeList.Country countryInfo;
            public int itemType = CountryAdapter.ViewHolder.TYPE_COUNTRY;
        }

        /**
         * Draws country and header rows from one list and supplies section letters for fast
         * scrolling.
         */
        public class CountryAdapter extends ArrayAdapter<CountryItem> implements SectionIndexer{

            private LayoutInflater inflater;
            /**
             * Computed during construction from the current searchText and never updated, which is
             * why refreshAdapter replaces the whole adapter.
             */
            private List<String> sectionLetters = buildSectionLetters();

            public CountryAdapter(Context context, int textViewResourceId, List<CountryItem> countryItems) {
                super(context, textViewResourceId, countryItems);
                inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            }

            /**
             * Section 0 is always the empty string. While searching there is just one more
             * section, the upper-cased first letter of the search (searching "ge" gives "", "G");
             * otherwise the list from getInitials() replaces the built list entirely.
             */
            private List<String> buildSectionLetters() {
                List<String> list = new ArrayList<String>();
                list.add("");

                // If searchText has non-null length, map to section/initial
                if (searchText.trim().length() > 0) {
                	String searchTextTrimmed = searchText.trim();
                	list.add(String.valueOf(searchTextTrimmed.charAt(0)).toUpperCase());
                } else {
                	list = countryCodes.getInitials();
                }

                return list;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CountryItem item = getItem(position);
                View view = convertView;
                // Recycled views are reused as they are; getItemViewType makes sure a recycled
                // view has the same row kind as the item.
                if (view == null) {
                    view = createRowView(item);
                }
                bindViewHolder((ViewHolder) view.getTag(), item);

                updateCheckmark(view, item);
                return view;
            }

            private void updateCheckmark(View view, CountryItem item) {
                // Matches on country code rather than item identity, so the checkmark follows the
                // selected country across rebuilt item lists; header rows have no checkmark view,
                // hence the null check.
                if (item.itemType== CountryAdapter.ViewHolder.TYPE_COUNTRY && selectedItem.countryInfo.getCountryCode().equals(item.countryInfo.getCountryCode())){
                    ((ViewHolder)view.getTag()).checkmarkView.setVisibility(View.VISIBLE);
                }
                else if (((ViewHolder)view.getTag()).checkmarkView != null){
                    ((ViewHolder)view.getTag()).checkmarkView.setVisibility(View.GONE);
                }
            }

            private void bindViewHolder(ViewHolder holder, CountryItem item) {
                if (item.itemType == ViewHolder.TYPE_COUNTRY){
                    CountryCodeList.Country countryInfo = item.countryInfo;
                    holder.nameView.setText(countryInfo.getCountryName());
                    holder.codeView.setText(countryInfo.getCountryCode());
                    holder.dialingCodeView.setText(countryInfo.getDialingCode());
                    holder.flagView.setImageBitmap(flagLoader.getFlag(countryInfo.getCountryCode()));
                }
                else{
                    holder.sectionHeaderView.setText(item.displayName);
                }
            }

            /**
             * Inflates the layout for the item's kind and stores its child views in a ViewHolder
             * tag so getView does not search the views again on reuse.
             */
            private View createRowView(CountryItem item) {
                ViewHolder holder = new ViewHolder();
                View view;
                if (item.itemType == ViewHolder.TYPE_COUNTRY){
                    view = inflater.inflate(R.layout.country_code_item, null);
                    holder.nameView = (TextView) view.findViewById(R.id.countryName);
                    holder.codeView = (TextView) view.findViewById(R.id.countryCode);
                    holder.dialingCodeView = (TextView) view.findViewById(R.id.dialingCode);
                    holder.flagView = (ImageView) view.findViewById(R.id.countryImage);
                    holder.checkmarkView = (ImageView) view.findViewById(R.id.countrySelectionItemCheckmark);
                    holder.nameView.setTypeface(typeface);
                    holder.codeView.setTypeface(typeface);
                    holder.dialingCodeView.setTypeface(typeface);
                }
                else{
                    view = inflater.inflate(R.layout.country_code_section_header, null);
                    holder.sectionHeaderView = (TextView) view.findViewById(R.id.country_code_section_header);
                    holder.sectionHeaderView.setBackgroundResource(R.color.colorBgListHeader);
                    holder.sectionHeaderView.setTypeface(headerTypeface);
                }
                view.setTag(holder);
                return view;
            }

            @Override
            public int getViewTypeCount() {
                // Must match the two itemType values, 0 and 1, which ArrayAdapter needs in the
                // range 0 to count minus one.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position).itemType;
            }

            /**
             * Section 0 maps to the top, section 1 to position 2, and later sections to the first
             * row from position 2 whose first character equals the section letter's first
             * character; with no match it returns 0.
             */
            @Override
            public int getPositionForSection(int sectionIndex) {

                // skip the first two rows when looking up a section
                int startingSkipCount = 2;

                if (sectionIndex == 1) {
                    return startingSkipCount;
                }

                if(sectionIndex > 1) {
                    for (int j = startingSkipCount; j < getCount(); j++){
                        CountryItem item = super.getItem(j);
                        if (item.displayName.charAt(0) == sectionLetters.get(sectionIndex).charAt(0))
                            return j;
                    }
                }
                return 0;
            }

            @Override
            public int getSectionForPosition(int position) {
                // Positions 0 and 1 always report section 0; later rows return the first section
                // index from 1 whose letter starts with the same character as the row's name, or 0
                // when none does.
                if (position > 1) { // 1 is for our "section" header
                    CountryItem item = super.getItem(position);
                    int size = sectionLetters.size();
                    for (int i = 1; i < size; i++){
                        if (sectionLetters.get(i).charAt(0) == item.displayName.charAt(0))
                            return i;
                    }
                }
                return 0;
            }

            @Override
            public Object[] getSections() {
                return sectionLetters.toArray();
            }

            /**
             * Caches one row's child views; country rows fill the first five fields and header
             * rows only sectionHeaderView.
             */
            private class ViewHolder {

                public TextView nameView;
                public TextView codeView;
                public TextView dialingCodeView;
                public ImageView checkmarkView;
                public ImageView flagView;
                public TextView sectionHeaderView;

                /**
                 * These values double as ListView view types, so they must stay 0 and 1.
                 */
                public static final int TYPE_COUNTRY = 1;
                public static final int TYPE_SECTION_HEADER = 0;
            }
        }
    }
}
