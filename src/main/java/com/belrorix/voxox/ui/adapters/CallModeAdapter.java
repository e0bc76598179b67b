package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.datatypes.CallModeList;
import com.voicepass.R;

/**
 * List adapter for call modes
 */
public class CallModeAdapter extends ArrayAdapter<CallModeList.Option> {
	Context context;
	LayoutInflater inflater;

	/**
	 * callModes becomes ArrayAdapter's backing list, so getItem reads from it directly.
	 */
	public CallModeAdapter(Context context, int resource, CallModeList callModes) {
		super(context, resource, callModes);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns a view for the call mode item
	 */
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		CallModeList.Option option = getItem(position);
		if (rowView == null) {
			// Only fresh rows are inflated; recycled rows already carry the CallModeHolder tag set
			// in inflateRow.
			rowView = inflateRow();
		}

		bindItem((CallModeHolder) rowView.getTag(), option, position);
		return rowView;

	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the single call_mode_item layout, so any recycled view carries a
		// CallModeHolder tag for the cast in getView.
		return 0;
	}

	private void bindItem(CallModeHolder holder, CallModeList.Option option,
			int position) {

		holder.label.setText(option.name);
		if (option.selected) {
			holder.checkMark.setImageResource(R.drawable.checkmark);
		} else {
			// The transparent image clears a check mark left over on a recycled row.
			holder.checkMark.setImageResource(android.R.color.transparent);
		}
	}

	/**
	 * Create a row and associate view holder
	 * 
	 * @return the new row view
	 */
	private View inflateRow() {
		CallModeHolder holder = new CallModeHolder();
		View rowView = inflater.inflate(R.layout.call_mode_item, null);
		holder.label = (TextView) rowView.findViewById(R.id.callMode);
		holder.checkMark = (ImageView) rowView
				.findViewById(R.id.callModeCheck);

		rowView.setTag(holder);
		return rowView;
	}

	/**
	 * Cause the list view to call getView on all visible rows
	 */
	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * ViewHolder for a list view row which describes the layout and offsets to
	 * relevant widgets.
	 */
	private class CallModeHolder {
		private ImageView checkMark;
		private TextView label;
	}

}
