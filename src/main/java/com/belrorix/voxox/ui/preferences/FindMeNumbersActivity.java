/*
 * Shows and edits the list of extra reach-me numbers, together with two switches, and sends the
 * whole setup to the server. numbers is loaded from DatabaseManager and is the same list the
 * ReachMeAdapter shows, so changes to it appear after the adapter refreshes. Numbers are added
 * through AddReachMeNumberActivity (request 0) and removed through EditNumberActivity (request 1)
 * or a context-menu item. After an add or delete from those screens, syncNumbers at once starts a
 * save of the list, voxoxEnabled and ringMode, while a context-menu delete only shows the save
 * bar. The overflow submenu depends on the unlock flag and on whether the list is empty, and it is
 * recomputed when the preference key params_1200 changes or the menu is rebuilt.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.ui.customswitch.Switch;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.HttpTask;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.voicepass.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindMeNumbersActivity extends SherlockActivity
        implements android.content.SharedPreferences.OnSharedPreferenceChangeListener, android.widget.AdapterView.OnItemClickListener
{
    /**
     * Static, so it keeps no reference to the activity; it holds only the context and values
     * passed to its constructor, and it has no work to do before or after the request.
     */
    public static class ReachMeSaveTask extends HttpTask<BaseResponse, ResultResponseParser>
        implements HttpTask.HttpTaskListener
    {

        private final Context context;
        private final List<FindMeNumber> numbers;
        final boolean voxoxEnabled;
        final int ringMode;

        @Override
        public void onPrepare()
        {
        }

        @Override
        public void onResult(Integer integer)
        {
        }

        @Override
        public void setUrl()
        {
            url = ServerConfig.getClientUrlNoSlash();
        }

        @Override
        public void buildParams()
        {
            int j = 0;
            // The first flag is true whenever at least one number exists; the switch state and
            // ring mode are sent as they stand in the activity.
            params = ApiRequestBuilder.saveFindMeNumbersParams(context, !numbers.isEmpty(), voxoxEnabled, ringMode);
            for(FindMeNumber findmenumber : numbers)
            {
                // Each number is added under its position as a string, in list order: with two
                // entries, the first goes as "0" and the second as "1", each with its enabled
                // flag, number and label.
                ApiRequestBuilder.addReachMeNumber(params, String.valueOf(j), findmenumber.isEnabled(), findmenumber.getOffnetNumber(), findmenumber.getLabel());
                j++;
            }

        }

        @Override
        public void createResponse()
        {
            request = new ResultResponseParser();
        }

        /**
         * Unlike the profile save task, no value is passed to the HttpTask constructor here.
         */
        public ReachMeSaveTask(Context ctx, List<FindMeNumber> list, boolean flag, int i)
        {
            setListener(this);
            context = ctx;
            numbers = list;
            voxoxEnabled = flag;
            ringMode = i;
        }
    }

    public class ReachMeAdapter extends ArrayAdapter<FindMeNumber>
    {

        LayoutInflater inflater;
        /**
         * ArrayAdapter keeps the list it was given, so removing from the activity's numbers and
         * then calling refresh updates the rows.
         */
        final FindMeNumbersActivity activity = FindMeNumbersActivity.this;

        public void refresh()
        {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup)
        {
            FindMeNumber findmenumber = getItem(i);
            // A recycled row already carries its CheckHolder as a tag, so it is only inflated when
            // no view is passed in.
            if(view == null)
                view = createView();
            bindView((CheckHolder)view.getTag(), findmenumber, i);
            return view;
        }

        @Override
        public int getItemViewType(int i)
        {
            // Every row uses the one find_me_item layout, so recycled views can always be rebound.
            return 0;
        }

        private void bindView(CheckHolder checkholder, FindMeNumber findmenumber, int i)
        {
            checkholder.numberText.setText(PhoneNumbers.formatPhone(findmenumber.getOffnetNumber()));
            checkholder.enabledSwitch.setChecked(findmenumber.isEnabled());
            // The switch is tagged with the row position, and a new click listener is attached on
            // every bind, so a recycled switch acts on its current row.
            checkholder.enabledSwitch.setTag(Integer.valueOf(i));
            checkholder.labelText.setText(findmenumber.getLabel());
            checkholder.enabledSwitch.setOnClickListener(new ItemCheckChangeListener(this, checkholder));
            // Rows without a label collapse the label view so the number is the only line.
            if(TextUtils.isEmpty(findmenumber.getLabel()))
                checkholder.labelText.setVisibility(View.GONE);
            else
                checkholder.labelText.setVisibility(View.VISIBLE);
        }

        private View createView()
        {
            CheckHolder checkholder = new CheckHolder();
            View view = inflater.inflate(R.layout.find_me_item, null);
            checkholder.numberText = (TextView)view.findViewById(R.id.phonenumber);
            checkholder.enabledSwitch = (Switch)view.findViewById(R.id.enabled);
            checkholder.labelText = (TextView)view.findViewById(R.id.phonenumberlabel);
            view.setTag(checkholder);
            return view;
        }

        public ReachMeAdapter(Context context, int i, List<FindMeNumber> list)
        {
            super(context, i, list);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Inner class for holding Views
        class CheckHolder
        {

            TextView numberText;
            Switch enabledSwitch;
            TextView labelText;

            private CheckHolder()
            {
            }

        }

    }

    /**
     * Shared by the adapter, the save task, editNumbers and the activity-result handling;
     * setupList replaces it only when it is asked to reload from the database.
     */
    List<FindMeNumber> numbers;
    private ReachMeAdapter adapter;
    private ListView listView;
    Switch voxoxSwitch;
    Switch ringSimultaneousSwitch;
    private TextView voxoxHeader;
    private TextView turnOnMessage;
    TextView answerFromAnyLabel;
    String appName;
    private LinearLayout saveLayout;
    private MenuItem submenuItem;
    boolean voxoxEnabled;
    /**
     * The constructor sets voxoxEnabled to true and ringMode to 6, and setupVoxoxSwitch and
     * setupRingSwitch then overwrite them with the stored values.
     */
    int ringMode;
    private final BroadcastReceiver sessionReceiver = new SessionReceiver(this);

    public FindMeNumbersActivity()
    {
        voxoxEnabled = true;
        ringMode = 6;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_find_me);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setTitle(getString(R.string.info_find_me));
        actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarDetail)));
        StateListDrawable statelistdrawable = new StateListDrawable();
        statelistdrawable.addState(new int[] {
                android.R.attr.state_pressed
        }, getResources().getDrawable(R.drawable.dialpad_button_state));
        saveLayout = (LinearLayout)findViewById(R.id.reach_me_save_layout);
        voxoxHeader = (TextView)findViewById(R.id.ReachMe_voxox_header);
        turnOnMessage = (TextView)findViewById(R.id.ReachMe_turn_on_voxox_number_msg);
        answerFromAnyLabel = (TextView)findViewById(R.id.ReachMe_answer_from_any_number_label);
        appName = getString(R.string.application_name);
        setTitle(getString(R.string.info_find_me));
        voxoxHeader.setText(getString(R.string.reach_me_voxox_header, new Object[] {
                appName
        }).toUpperCase());
        turnOnMessage.setText(getString(R.string.turn_on_voxox_number_msg, new Object[] {
                appName
        }));
        answerFromAnyLabel.setText(getString(R.string.voxox_call_simultaneously_msg, new Object[] {
                appName
        }));
        TextView textview = (TextView)findViewById(R.id.reach_me_voxox_number_tv);
        textview.setText(PhoneNumbers.formatPhone(SessionManager.INSTANCE.getUserId(this)));
        ((TextView)findViewById(R.id.reach_me_voxox_label_tv)).setText(appName.toUpperCase());
        findViewById(R.id.reach_me_save_btn).setOnClickListener(new FindMeNumbersClickListener(this));
        // Registered here and in onRestart, and unregistered in onStop, so every return from the
        // stopped state registers the receiver again.
        registerSessionReceiver();
        setupViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The preference listener is active only while the activity is in the foreground; onPause
        // removes it.
        getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    private void setupVoxoxSwitch()
    {
        voxoxSwitch = (Switch)findViewById(R.id.voxox_switch_btn);
        // The switch shows the stored isPreviewEnabled value, and voxoxEnabled keeps that value
        // for the next save.
        voxoxEnabled = SessionManager.INSTANCE.isPreviewEnabled(this);
        if(voxoxEnabled)
            voxoxSwitch.setChecked(true);
        else
            voxoxSwitch.setChecked(false);
        voxoxSwitch.setOnClickListener(new ToggleCheckboxListener(this));
    }

    private void setupList(boolean flag)
    {
        // With flag false the adapter is rebuilt over the existing in-memory list, which keeps
        // unsaved adds and deletes.
        if(flag)
            numbers = DatabaseManager.INSTANCE.getFindMeNumbers();
        adapter = new ReachMeAdapter(this, R.layout.find_me_item, numbers);
        listView = (ListView)findViewById(R.id.find_me_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The list is sized to its full contents here, each time it is rebuilt.
        fitListViewHeight(listView);
        registerForContextMenu(listView);
    }

    private void setupRingSwitch()
    {
        ringSimultaneousSwitch = (Switch)findViewById(R.id.ring_simultaneous_switch_btn);
        // A stored value of 2 turns the simultaneous-ring switch on and 6 turns it off; any other
        // value leaves the switch as the layout set it.
        ringMode = SessionManager.INSTANCE.getMessagePageLimit(this);
        if(ringMode == 2)
            ringSimultaneousSwitch.setChecked(true);
        else
        if(ringMode == 6)
            ringSimultaneousSwitch.setChecked(false);
        ringSimultaneousSwitch.setOnClickListener(new CallModeClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId())
        {
            // Home returns at once; the add and edit items start their screens and then still fall
            // through to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.add_reach_me_number:
                addNumber();
                break;
            case R.id.edit_reach_me:
                editNumbers();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    private void registerSessionReceiver()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.belrorix.voxox.internal.SessionManager.DATA_SUMMARY_UPDATED");
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, intentfilter);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        registerSessionReceiver();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
    }

    /**
     * The switches are set up before the list so ringMode and voxoxEnabled hold stored values
     * before any sync.
     */
    final void setupViews()
    {
        setupVoxoxSwitch();
        setupRingSwitch();
        refreshNumbers(true);
    }

    private void refreshNumbers(boolean flag)
    {
        setupList(flag);
        // The list and both dividers are hidden together when there are no rows.
        if(listView.getCount() >= 1)
        {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.find_me_list_divider_top).setVisibility(View.VISIBLE);
            findViewById(R.id.find_me_list_divider_bottom).setVisibility(View.VISIBLE);
        } else
        {
            listView.setVisibility(View.GONE);
            findViewById(R.id.find_me_list_divider_top).setVisibility(View.GONE);
            findViewById(R.id.find_me_list_divider_bottom).setVisibility(View.GONE);
        }
    }

    public void addNumber()
    {
        startActivityForResult(new Intent(this, AddReachMeNumberActivity.class), 0);
    }

    private void editNumbers()
    {
        Intent intent = new Intent(this, EditNumberActivity.class);
        ArrayList<String> arraylist = new ArrayList<String>();
        for(FindMeNumber findmenumber : numbers)
        {
            // Each entry is the number and the label joined by a hyphen, so number 123 with label
            // Work becomes "123-Work"; a null label is written as the text "null".
            arraylist.add(findmenumber.getOffnetNumber() + "-" + findmenumber.getLabel());
        }

        intent.putStringArrayListExtra("PHONE_NUMBERS", arraylist);
        startActivityForResult(intent, 1);
    }

    final void syncNumbers()
    {
        // The save bar is hidden and the title-bar spinner shown before the upload starts.
        setSaveLayoutVisible(Boolean.valueOf(false));
        setProgressBarIndeterminateVisibility(true);
        (new ReachMeSaveCallback(this, this, numbers, voxoxEnabled, ringMode, this)).execute(new Void[0]);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        super.onContextItemSelected(menuitem);
        android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo();
        // Any context item removes the long-pressed row from numbers; nothing is sent until the
        // save button is used, which is why the save bar is shown.
        numbers.remove(adaptercontextmenuinfo.position);
        setSaveLayoutVisible(Boolean.valueOf(true));
        adapter.refresh();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        (new MenuInflater(this)).inflate(R.menu.reach_me_menu, menu);
        submenuItem = menu.findItem(R.id.reach_me_submenu);
        updateSubmenu();
        submenuItem.setShowAsActionFlags(10);
        return super.onCreateOptionsMenu(menu);
    }

    private void updateSubmenu()
    {
        boolean unlocked = SessionManager.INSTANCE.isFeatureUnlocked(this);
        if(submenuItem != null)
        {
            // With the feature locked and no numbers there is nothing to offer, so the whole
            // submenu is hidden.
            if(!unlocked && numbers.isEmpty())
                submenuItem.setVisible(false);
            else
            {
                submenuItem.setVisible(true);
                // Adding is offered only when unlocked; edit is hidden when the list is empty and
                // is never turned back on here, so it comes back only when the menu is inflated
                // again.
                submenuItem.getSubMenu().findItem(R.id.add_reach_me_number).setVisible(unlocked);
                if(numbers.isEmpty())
                    submenuItem.getSubMenu().findItem(R.id.edit_reach_me).setVisible(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        if(i == 0)
        {
            // Only result code -1 with data is handled; a number must pass isLongEnough and must
            // not exactly match an existing number, or nothing changes.
            if(j == -1 && intent != null)
            {
                String s = intent.getStringExtra("ADD_NEW_NUMBER");
                String s1 = intent.getStringExtra("USER_INPUT_LABEL");
                if(PhoneNumbers.isLongEnough(s))
                {
                    boolean flag1 = false;
                    for(FindMeNumber findmenumber1 : numbers)
                    {
                        if(s.equals(findmenumber1.getOffnetNumber()))
                            flag1 = true;
                    }

                    if(!flag1)
                    {
                        // A new number starts enabled, with priority 100 and timeout 15.
                        FindMeNumber findmenumber = (new FindMeNumber.Builder()).setOffnetNumber(s).setEnabled(true).setLabel(s1).setPriority(100L).setTimeout(15L).build();
                        boolean flag2;
                        if(numbers.size() == 0)
                            flag2 = true;
                        else
                            flag2 = false;
                        numbers.add(findmenumber);
                        refreshNumbers(false);
                        syncNumbers();
                        // When the list was empty before the add, the menu is rebuilt so the edit
                        // item can appear.
                        if(flag2)
                            refreshOptionsMenu();
                    }
                }
            }
        } else
        if(1 == i && j == -1 && intent != null)
        {
            // The extra holds the positions picked in EditNumberActivity, and they index the same
            // list that was passed there as strings.
            ArrayList<Integer> arraylist = intent.getIntegerArrayListExtra("DELETE_NUMBER");
            // Remove from the highest index down so earlier removals don't shift later ones
            Collections.sort(arraylist, Collections.reverseOrder());
            boolean flag3 = false;
            for(Integer integer : arraylist)
            {
                numbers.remove(integer.intValue());
                flag3 = true;
            }
            if(flag3)
            {
                refreshNumbers(false);
                syncNumbers();
                // Once the last number is deleted, the menu is rebuilt so the edit item is hidden
                // again.
                if(numbers.isEmpty())
                    refreshOptionsMenu();
            }
        }
        super.onActivityResult(i, j, intent);
    }

    final void refreshOptionsMenu()
    {
        // Asks for the menu to be built again, which runs onCreateOptionsMenu and updateSubmenu
        // anew.
        invalidateOptionsMenu();
    }

    // Sets the list's height to the sum of its measured rows and dividers
    public static void fitListViewHeight(ListView listview)
    {
        ReachMeAdapter adapter = (ReachMeAdapter)listview.getAdapter();
        if(adapter != null)
        {
            int i = android.view.View.MeasureSpec.makeMeasureSpec(listview.getWidth(), 0);
            View view = null;
            int j =0;
            for(int k = 0; k < adapter.getCount(); k++)
            {
                // One view is reused for every position, so each row is bound, measured and added
                // to the total in turn.
                view = adapter.getView(k, view, listview);
                if(k == 0)
                    view.setLayoutParams(new android.view.ViewGroup.LayoutParams(i, -2));
                view.measure(i, 0);
                j += view.getMeasuredHeight();
            }

            android.view.ViewGroup.LayoutParams layoutparams = listview.getLayoutParams();
            int l = listview.getDividerHeight();
            // The total is the row heights plus one divider between each pair: three 60 px rows
            // with 1 px dividers give 180 + 2 = 182. With no rows the divider term is negative,
            // and refreshNumbers hides the list in that case.
            layoutparams.height = j + l * (adapter.getCount() - 1);
            listview.setLayoutParams(layoutparams);
            listview.requestLayout();
        }
    }

    final void setSaveLayoutVisible(Boolean boolean1)
    {
        if(boolean1.booleanValue())
            saveLayout.setVisibility(View.VISIBLE);
        else
            saveLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String s)
    {
        // Only the params_1200 key matters here: a change to it can alter the unlock flag that
        // updateSubmenu reads.
        if("params_1200".equals(s))
            updateSubmenu();
    }
}
