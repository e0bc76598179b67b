/*
 * Lets the user pick a translation mode for a message and returns the choice to the caller. The
 * options come from a TranslationModeList built from the translation scope of the
 * MessageTranslationProperties passed as the "TranslatorMtpObject" extra; each one is wrapped in a
 * ModeItem and shown by ModeAdapter with a label and a checkmark for the selected option. Tapping
 * a row marks only that option selected, rebinds the list, puts the mode's name and value into the
 * result and finishes.
 */
package com.belrorix.voxox.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.TranslationModeList;
import com.belrorix.voxox.internal.datatypes.TranslationModeList.Option;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.List;

public class TranslationModeSelectionActivity
        extends SherlockActivity implements AdapterView.OnItemClickListener {

    /**
     * ListView to hold all the translation modes
     */
    private ListView modesList;

    private TextView messageView;
    private ArrayAdapter<ModeItem> adapter;
    private List<ModeItem> modes;

    private TranslationModeList translationModes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator_mode_selection);

        // The keyboard is kept hidden, since this screen has only a list to tap.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        modesList = (ListView) findViewById(R.id.translatorLanguageSelection_list);
        modesList.setOnItemClickListener(this);
        messageView = (TextView) findViewById(R.id.text_translation_mode_message);

        // setupList needs the TranslatorMtpObject extra to be present; it calls
        // getTranslationScope on it without checking for null.
        initList();
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setTitle(getResources().getString(R.string.info_translate_mode_title));
        supportActionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor(getString(R.color.colorActionBarDetail))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Shares the Option object with the mode list, so selection is written straight into
     * option.selected.
     */
    public class ModeItem {
        public String label;
        public Option option;
    }

    public class ModeAdapter extends ArrayAdapter<ModeItem> {

        Context context;
        LayoutInflater inflater;

        public ModeAdapter(Context context, int resId, List<ModeItem> modes) {

            super(context, resId, modes);
            this.context = context;
            inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemViewType(int position) {
            // There is one row layout, so every position reports view type 0.
            return 0;
        }

        private class ModeViewHolder {
            TextView label;
            ImageView checkmark;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModeItem mode = getItem(position);

            View view;
            ModeViewHolder holder;
            // Recycled rows keep the holder that createView stored in their tag, so views are
            // looked up only once per row.
            if (convertView == null) {
                view = createView();
            } else {
                view = convertView;
            }

            holder = (ModeViewHolder) view.getTag();

            bindView(holder, mode, position);

            return view;
        }

        private void bindView(ModeViewHolder holder, ModeItem mode,
                int position) {
            holder.label.setText(mode.label);

            bindCheckmark(holder, mode);
        }

        private void bindCheckmark(ModeViewHolder holder, ModeItem item) {
            // Both branches set an image, because a recycled row could otherwise keep the
            // checkmark from a different option.
            if (item.option.selected) {
                holder.checkmark.setImageResource(R.drawable.checkmark_blue);
            } else {
                holder.checkmark.setImageResource(android.R.color.transparent);
            }
        }

        private View createView() {
            ModeViewHolder holder = new ModeViewHolder();

            View view = inflater.inflate(R.layout.translator_mode_item, null);

            holder.label = (TextView) view.findViewById(R.id.translator_mode_text);
            holder.checkmark = (ImageView) view.findViewById(R.id.translator_mode_btn);

            view.setTag(holder);
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask each position whether it is enabled, instead of
            // assuming all are.
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ModeItem modeItem = ((ModeAdapter) parent.getAdapter()).getItem(position);
        String modeName = modeItem.option.name;
        // Selection is applied, and the adapter is rebuilt so the checkmark reflects it before the
        // result is set.
        selectMode(position);
        setupList();
        int newMode = modeItem.option.value;

        Intent newIntent = new Intent();
        newIntent.putExtra("TranslatorModeSelection", modeName);
        // The caller receives the option's name and its integer value as two separate extras.
        newIntent.putExtra("TranslatorModeNewMode", newMode);
        setResult(RESULT_OK, newIntent);

        finish();
    }

    private void setupList() {
        // The modes are built only on the first call; later calls reuse the same ModeItems, so
        // selected flags set by selectMode survive the rebuild.
        if (translationModes == null) {
            // Build the selectable modes from the message's translation properties
            MessageTranslationProperties mtp =
                    getIntent().getParcelableExtra("TranslatorMtpObject");
            translationModes = new TranslationModeList(this, mtp.getTranslationScope());
            modes = buildModes(translationModes);
        }

        adapter = new ModeAdapter(this, R.layout.translator_mode_item, modes);

        modesList.setAdapter(adapter);
    }

    private ModeItem toModeItem(Option option) {
        ModeItem modeItem = new ModeItem();
        modeItem.label = option.name;
        modeItem.option = option;
        return modeItem;
    }

    private List<ModeItem> buildModes(TranslationModeList modeList) {
        // Assigns the modes field as well as returning it, so the list is stored either way.
        modes = new ArrayList<ModeItem>();

        for (Option option : modeList) {
            ModeItem modeItem = toModeItem(option);
            modes.add(modeItem);
        }

        return modes;
    }

    private void initList() {
        setupList();
    }

    private void selectMode(int position) {
        // The counter follows the iteration order of modes, which is the adapter's order, so the
        // tapped position ends up as the only option with selected set to true.
        int i = 0;
        for (ModeItem modeItem : modes) {
            if (i == position) {
                modeItem.option.selected = true;
            } else {
                modeItem.option.selected = false;
            }

            i++;
        }

    }
}
