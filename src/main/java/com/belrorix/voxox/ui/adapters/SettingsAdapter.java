/*
 * Lists settings rows from a prepared list of SettingsItem, drawing section headers and action
 * rows. getView inflates a fresh row on every call instead of reusing convertView, and picks the
 * layout by isSection, so an item must be a HeaderItem when isSection is true and an ActionItem
 * otherwise. Position 8 is special: its row hides the arrow, and isEnabled reports it as disabled.
 * Each action row's switch gets a SettingsCheckedListener but stays hidden.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.ui.settings.ActionItem;
import com.belrorix.voxox.ui.settings.HeaderItem;
import com.belrorix.voxox.ui.settings.SettingsItem;
import com.voicepass.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter implements View.OnClickListener {

    final Context context;
    private final ArrayList<SettingsItem> items;
    private LayoutInflater inflater;
    private ChatBubbleList primaryProfile;
    private ChatBubbleList secondaryProfile;

    public SettingsAdapter(final Activity activity, final ArrayList<SettingsItem> items) {

        this.context = activity;
        this.items = items;
        primaryProfile = new ChatBubbleList(activity, 0);
        secondaryProfile = new ChatBubbleList(activity, 1);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return items.size();
    }

    /**
     * Always returns null, and getItemId always returns 0, so rows can only be told apart by their
     * position.
     */
    @Override
    public Object getItem(int key) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null entry returns convertView unchanged, which may itself be null.
        SettingsItem currentItem = items.get(position);
        ActionItem actionItem;
        HeaderItem headerItem;

        if (currentItem != null) {

            if (currentItem.isSection()) {

                headerItem = (HeaderItem) currentItem;
                // Header rows drop click and long-click handling, so tapping them does nothing.
                convertView = inflater.inflate(R.layout.settings_section_list_item, null);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                TextView header = (TextView) convertView.findViewById(R.id.settings_section_listitem_tv);
                header.setText(headerItem.getTitle());

            } else {

                actionItem = (ActionItem) currentItem;

                convertView = inflater.inflate(R.layout.settings_list_item, null);
                TextView title = (TextView) convertView.findViewById(R.id.SettingsListItem_title_label);
                title.setText(actionItem.title);
                TextView details = (TextView) convertView.findViewById(R.id.SettingsListItem_details_label);
                details.setText(actionItem.details);
                ImageView rightArrow = (ImageView) convertView.findViewById(R.id.SettingsListItem_right_arrow_image);
                // The arrow gets a fixed colour filter parsed from a hex string.
                rightArrow.setColorFilter(Color.parseColor("#B5B5B5"));

                com.belrorix.voxox.ui.customswitch.Switch dndSwitch = (com.belrorix.voxox.ui.customswitch.Switch) convertView.findViewById(R.id.SettingsListItem_dnd_switch);
                dndSwitch.setOnCheckedChangeListener(new SettingsCheckedListener(this));
                // In every action row the switch and the chat bubble start hidden.
                dndSwitch.setVisibility(View.GONE);
                ImageView bubble = (ImageView) convertView.findViewById(R.id.SettingsListItem_chat_bubble_image);
                bubble.setVisibility(View.GONE);

                // Works together with isEnabled: position 8 shows no arrow and cannot be selected.
                if (position == 8) {
                    rightArrow.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {

        return (position != 8);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }
}
