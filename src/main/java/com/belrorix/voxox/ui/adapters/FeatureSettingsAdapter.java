/*
 * Shows a settings list made of section headers and feature rows, each feature row with a switch.
 * For rows 1 to 3, getView sets the switch from the notification settings saved in SessionManager.
 * Rows 2 and 3 are forced off when their feature is not enabled. Each switch gets a
 * FeatureCheckListener that saves changes back. When a locked feature is toggled, the listener
 * calls createUpgradeDialog, which keeps the dialog in a shared field so that CancelClickListener
 * and UpgradeClickListener can dismiss it.
 */
package com.belrorix.voxox.ui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.ui.settings.ActionItem;
import com.belrorix.voxox.ui.settings.HeaderItem;
import com.belrorix.voxox.ui.settings.SettingsItem;
import com.belrorix.voxox.ui.customswitch.Switch;
import com.voicepass.R;

import java.util.ArrayList;

public class FeatureSettingsAdapter extends BaseAdapter implements View.OnClickListener {
    private final ArrayList<SettingsItem> items;
    final Context context;
    private LayoutInflater inflater;
    /**
     * Holds the most recently created upgrade dialog; it is null until the first one is made and
     * is replaced on each createUpgradeDialog call.
     */
    Dialog upgradeDialog;

    public FeatureSettingsAdapter(Activity context, ArrayList<SettingsItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a null item, getView returns convertView untouched, which may be a recycled view or
        // null.
        final SettingsItem i = items.get(position);
        if (i != null) {
            if (i.isSection()) {
                HeaderItem headerItem = (HeaderItem) i;
                // A new view is inflated for every row, even when convertView is available,
                // because header rows and action rows use different layouts.
                convertView = inflater.inflate(R.layout.settings_section_list_item, null);

                convertView.setOnClickListener(null); // remove listeners for section headers
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                TextView headerTextView = (TextView) convertView.findViewById(R.id.settings_section_listitem_tv);
                headerTextView.setText(headerItem.getTitle());

            } else {
                ActionItem comAct = (ActionItem) i;

                convertView = inflater.inflate(R.layout.settings_list_item, null);
                TextView textView = (TextView) convertView.findViewById(R.id.SettingsListItem_title_label);
                textView.setText(comAct.title);

                TextView textDetailView = (TextView) convertView.findViewById(R.id.SettingsListItem_details_label);
                textDetailView.setText(comAct.details);

                ImageView chartBubbleArrow = (ImageView) convertView.findViewById(R.id.SettingsListItem_right_arrow_image);

                Switch featureSwitch = (Switch) convertView.findViewById(R.id.SettingsListItem_dnd_switch);

                // Each row gets its own listener, built with this row's position and switch, so it
                // knows which setting to save and which switch to revert.
                featureSwitch.setOnCheckedChangeListener(new FeatureCheckListener(FeatureSettingsAdapter.this, position, featureSwitch));
                featureSwitch.setVisibility(View.VISIBLE);

                // Positions 1 to 3 are the call, voicemail and message notification rows; any
                // other action row keeps the switch state from the layout.
                if (position == 1) {
                    featureSwitch.setChecked(SessionManager.INSTANCE.isCallNotificationEnabled(context));
                } else if (position == 2) {
                    if (isFeatureOneEnabled()) {
                        featureSwitch.setChecked(SessionManager.INSTANCE.isVoicemailNotificationEnabled(context));
                    } else {
                        // A locked feature shows as off whatever value is saved for it.
                        featureSwitch.setChecked(false);
                    }
                } else if (position == 3) {
                    if (isFeatureTwoEnabled()) {
                        featureSwitch.setChecked(SessionManager.INSTANCE.isMessageNotificationEnabled(context));
                    } else {
                        featureSwitch.setChecked(false);
                    }
                }

                // The arrow and bubble image are part of the shared row layout and are not used by
                // feature rows.
                chartBubbleArrow.setVisibility(View.GONE);

                ImageView chatBubbleImage = (ImageView) convertView.findViewById(R.id.SettingsListItem_chat_bubble_image);
                chatBubbleImage.setVisibility(View.GONE);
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
        // Returns null for every position; getView reads rows from items directly instead.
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

    /**
     * The row 2 feature counts as enabled when getFeatureStatusTwo returns "FEATURE_ENABLED", or
     * when at least one new recorded call exists. For example, a different status together with 2
     * new recorded calls still returns true.
     */
    final boolean isFeatureOneEnabled() {

        final SessionManager sessionManager = SessionManager.INSTANCE;
        if ("FEATURE_ENABLED".equals(sessionManager.getFeatureStatusTwo(VoxoxApp.getInstance()))) {
            return true;
        } else if (DatabaseManager.INSTANCE.countNewRecordedCalls() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same rule for row 3, with getFeatureStatusThree and the count of new faxes.
     */
    final boolean isFeatureTwoEnabled() {
        if ("FEATURE_ENABLED".equals(
                SessionManager.INSTANCE.getFeatureStatusThree(VoxoxApp.getInstance()))) {
            return true;
        } else if (DatabaseManager.INSTANCE.countNewFaxes() > 0) {
            return true;
        }
        return false;
    }

    final Dialog createUpgradeDialog(String userMsg) {
        // The dialog is stored in the field before it is returned, because the button listeners
        // hold only this adapter and reach the dialog through it.
        upgradeDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.reach_me_plan_upgrade_title)
                .setMessage(userMsg)
                .setNegativeButton(R.string.action_close, new CancelClickListener(this))
                .setPositiveButton(R.string.action_upgrade, new UpgradeClickListener(this))
                .create();
        return upgradeDialog;
    }
}
