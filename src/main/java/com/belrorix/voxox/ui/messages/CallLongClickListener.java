package com.belrorix.voxox.ui.messages;

import android.view.View;

import com.belrorix.voxox.ui.contacts.CallerIdDialogFragment;

class CallLongClickListener implements View.OnLongClickListener {
	final CallButtonSetupRunnable setup;
	
	CallLongClickListener(CallButtonSetupRunnable setup) {
		this.setup = setup;
	}
	
	@Override
	public boolean onLongClick(View view) {
		CallerIdDialogFragment setCallerIdFragment
			= new CallerIdDialogFragment(setup.fragment.conversation.getDisplayNumber(), 1);
		setCallerIdFragment.show(setup.fragment.getFragmentManager(), 
				"UniversalMessagingActivity");
		// Returning true consumes the long press, so the normal click does not also fire
		// after the dialog shows.
		return true;
	}
	
}
