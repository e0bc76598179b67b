package com.belrorix.voxox.ui.calls;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.voicepass.R;

/**
 * The constants' order fixes each filter's ordinal().
 */
public class RecentCallsActivity extends SherlockFragmentActivity {
	
	public enum CallFilter {
		All,
		Missed,
		VoiceMails,
		RecordedCalls
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_calls);
	}
	
}
