/*
 * Shows a settings list of section headers and chat bubble rows. Rows 1 and 2 each show the
 * currently chosen icon from their own ChatBubbleList, next to a gray-tinted arrow. Each action
 * row's switch is wired to SettingsCheckListener but hidden. Every getView call inflates a fresh
 * view, and for rows 1 and 2 it refreshes the matching bubble list first, so the icon follows the
 * latest saved choice.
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
import com.belrorix.voxox.ui.customswitch.Switch;
import com.voicepass.R;

import java.util.ArrayList;

/*
 * An adapter that supports regular list items and section headers.
 */
public class SettingsAdapter2 extends BaseAdapter implements View.OnClickListener {
    private final ArrayList<SettingsItem> items;
    final Context context;
    private LayoutInflater inflater;
    /**
     * This bubble list is built with index 0 and drives row 1.
     */
    private ChatBubbleList firstBubbleSet;
    /**
     * This bubble list is built with index 1 and drives row 2.
     */
    private ChatBubbleList secondBubbleSet;
    public SettingsAdapter2(Activity context, ArrayList<SettingsItem> items) {
        this.context = context;
        this.items = items;
        firstBubbleSet = new ChatBubbleList(context, 0);
        secondBubbleSet = new ChatBubbleList(context, 1);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingsItem i = items.get(position);
        if (i != null) {
            if (i.isSection()) {
                HeaderItem headerItem = (HeaderItem) i;
                convertView = inflater.inflate(R.layout.settings_section_list_item, null);

                convertView.setOnClickListener(null); // remove listeners for section headers
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                TextView headerTextView = (TextView) convertView.findViewById(R.id.settings_section_listitem_tv);
                headerTextView.setText(headerItem.getTitle());

            } else {
                ActionItem comAct = (ActionItem) i;

                // These rows use the chat bubble row layout, not the one FeatureSettingsAdapter
                // inflates.
                convertView = inflater.inflate(R.layout.chat_bubble_settings_list_item, null);
                TextView textView = (TextView) convertView.findViewById(R.id.SettingsListItem_title_label);
                textView.setText(comAct.title);

                TextView textDetailView = (TextView) convertView.findViewById(R.id.SettingsListItem_details_label);
                textDetailView.setText(comAct.details);

                ImageView chartBubbleArrow = (ImageView) convertView.findViewById(R.id.SettingsListItem_right_arrow_image);

                Switch callerIdSwitch = (Switch) convertView.findViewById(R.id.SettingsListItem_dnd_switch);

                // The switch is made invisible on the next line, so no row in this adapter shows
                // it.
                callerIdSwitch.setOnCheckedChangeListener(new SettingsCheckListener(SettingsAdapter2.this));
                callerIdSwitch.setVisibility(View.GONE);

                ImageView chatBubbleImage = (ImageView) convertView.findViewById(R.id.SettingsListItem_chat_bubble_image);

                // Only rows 1 and 2 show the bubble image and arrow; every other row hides both.
                if (position == 1 || position == 2) {
                    chatBubbleImage.setVisibility(View.VISIBLE);
                    chartBubbleArrow.setVisibility(View.VISIBLE);
                    // The parsed color is applied as a filter over the arrow image, tinting it
                    // gray.
                    final int bubbleGrayTint = Color.parseColor("#B5B5B5");
                    chartBubbleArrow.setColorFilter(bubbleGrayTint);

                } else {
                    chatBubbleImage.setVisibility(View.GONE);
                    chartBubbleArrow.setVisibility(View.GONE);
                }

                if (position == 1) {
                    // The list is refreshed on every bind of this row, so the icon picks up the
                    // saved bubble name each time the list redraws.
                    firstBubbleSet.refresh();
                    chatBubbleImage.setBackgroundResource(firstBubbleSet.getIconForName(firstBubbleSet.getBubbleName()));

                } else if (position == 2) {
                    secondBubbleSet.refresh();
                    chatBubbleImage.setBackgroundResource(secondBubbleSet.getIconForName(secondBubbleSet.getBubbleName()));
                }
            }
        }
        return convertView;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /* Remaining methods. */
    public int getCount() {
        // Headers and action rows are counted alike.
        return items.size();
    }

    public Object getItem(int position) {
        // Returns null for every position; rows are read from items directly in getView.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public void onClick(View view) {
    }
}
