/*
 * Handles taps on a member list by passing the tapped position to the fragment's
 * removeSelectedItem; the view and row id are ignored.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.view.View;
import android.widget.AdapterView;

class MembersItemClickListener implements AdapterView.OnItemClickListener{

final MembersToGroupMessagingActivity.ContactSelectionFragment fragment;

		MembersItemClickListener(MembersToGroupMessagingActivity.ContactSelectionFragment fragment) {
		this.fragment = fragment;
		}

public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.removeSelectedItem(position);
		}
		};
