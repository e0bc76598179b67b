/*
 * Lets the user pick a caller ID from the entries SessionManager.getCallModes returns, listed
 * through a CallerIdAdapter that is also given the current ID. Choosing a different entry shows a
 * progress bar and starts a ContactLoadTask with a CallerIdPickListener. saveCallerId stores the
 * chosen ID in the session, returns it as the SELECTED_CALLER_ID result and closes the screen.
 */
package com.belrorix.voxox.ui.preferences;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.belrorix.voxox.internal.datatypes.NameValuePair2;
import com.belrorix.voxox.ui.adapters.CallerIdAdapter;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.http.ContactLoadTask;
import com.voicepass.R;

import java.util.List;

public class SetCallerIdActivity extends SherlockActivity implements AdapterView.OnItemClickListener {

	ListView callerIdList;
    List<NameValuePair2> callerIds;
    CallerIdAdapter adapter;
    ProgressBar progressBar;
	/**
	 * The session carrier reduced with getLast15Digits. onItemClick reduces list entries the same
	 * way, so both sides are compared in the same form.
	 */
	private String currentCallerId;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.caller_id_settings);
		
		callerIdList = (ListView) findViewById(R.id.settings_section_listview);
        progressBar = (ProgressBar) findViewById(R.id.caller_id_progressbar);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getString(R.string.pref_callerid_title));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
        
	}
	
	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) 
        {
        	case android.R.id.home:
        		onBackPressed();
        		return true;
        	default:
        		return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		// Reloaded on every resume, so the list and the current ID match the session each time the
		// screen comes back to the front.
		currentCallerId = PhoneNumbers.getLast15Digits(com.belrorix.voxox.internal.SessionManager.INSTANCE.getCarrier(SetCallerIdActivity.this));
		callerIds = com.belrorix.voxox.internal.SessionManager.INSTANCE.getCallModes(getApplicationContext());
		adapter = new CallerIdAdapter(SetCallerIdActivity.this, callerIds, currentCallerId);
		callerIdList.setAdapter(adapter);
		callerIdList.setOnItemClickListener(this);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		final String newCallerId = PhoneNumbers.getLast15Digits(callerIds.get(position).getName());
		// Picking the current caller ID does nothing. Any other pick shows the progress bar and
		// starts a ContactLoadTask with the new ID, 0 and a CallerIdPickListener that holds this
		// activity and the ID.
		if (!newCallerId.equals(currentCallerId)) 
		{
			progressBar.setVisibility(View.VISIBLE);
	        ContactLoadTask task = new ContactLoadTask(this, newCallerId, 0, new CallerIdPickListener(this, newCallerId));
	        task.execute();
		}
	}

	/**
	 * Package-private, so other classes in this package can call it. It stores the ID as the
	 * session carrier, then sets RESULT_OK with the ID under SELECTED_CALLER_ID before finish,
	 * because a result set after finish would not reach the calling activity.
	 */
	final void saveCallerId(String callerId) 
	{
		// Local copy
		com.belrorix.voxox.internal.SessionManager.INSTANCE.saveCarrier(callerId, this);

		Intent data = new Intent();
		data.putExtra("SELECTED_CALLER_ID", callerId);
		setResult(RESULT_OK, data);
		finish();
	}
}
