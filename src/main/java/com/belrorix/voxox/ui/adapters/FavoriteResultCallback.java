package com.belrorix.voxox.ui.adapters;

import android.view.View;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.utils.AppUtils;

class FavoriteResultCallback implements ContactDetailsAdapter.ResultCallback {
	final ContactDetailsAdapter.FavoriteClickListener favoriteClick;
	final ContactDetailsAdapter.ContactViewHolder holder;

	FavoriteResultCallback(ContactDetailsAdapter.FavoriteClickListener favoriteClick, ContactDetailsAdapter.ContactViewHolder holder) {
		this.favoriteClick = favoriteClick;
		this.holder = holder;
	}

	/**
	 * On success, shows the favorite button again and stores the listener's target list as the
	 * number's local favorite flag. On failure, shows the favorite button again and shows
	 * errMessage as a toast.
	 */
	public void onResult(final boolean success, final String errMessage) {
		if (success) {
			holder.favoriteProgress.setVisibility(View.GONE);
			holder.favoriteButton.setVisibility(View.VISIBLE);
			ContactManager.INSTANCE.updateFavorite(favoriteClick.contactId, favoriteClick.listType);
		} else {
			holder.favoriteProgress.setVisibility(View.GONE);
			holder.favoriteButton.setVisibility(View.VISIBLE);
			AppUtils.showToast(VoxoxApp.getInstance(), errMessage, true);
		}
	}
}
