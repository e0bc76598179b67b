/*
 * Keeps the adapter's header map in step with its cursor: a data change rebuilds it from the
 * adapter's current cursor, and invalidation empties it.
 */
package com.belrorix.voxox.ui.adapters;

import android.database.DataSetObserver;

class ContactDetailsObserver extends DataSetObserver {
	final ContactDetailsAdapter adapter;

	ContactDetailsObserver(ContactDetailsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.headers = adapter.buildHeaders(adapter.getCursor());
	}

	@Override
	public void onInvalidated() {
		adapter.headers.clear();
	}
}
