/*
 * Deletes the message shown in a VoicemailDetailFragment, found by its local timestamp, and then
 * dismisses the fragment.
 */
package com.belrorix.voxox.ui.calls;

import android.view.View;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.RecordedCall;

class CallDetailDeleteListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view) {
      // details must be a RecordedCall, or the cast throws before anything is deleted.
      MessagesManager.INSTANCE.deleteMessage(((RecordedCall)fragment.details).getLocalTimestamp(), fragment.getActivity());
      fragment.dismiss();
    }

    CallDetailDeleteListener(VoicemailDetailFragment fragment) {
      this.fragment = fragment;
    }

    final VoicemailDetailFragment fragment;
}
