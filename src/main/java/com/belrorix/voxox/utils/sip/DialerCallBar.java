/*
 * Inflates a bar with a dial button, a delete button and a credit text, and turns clicks on the
 * two buttons into calls on a single DialActionListener. The host registers the listener with
 * setOnDialActionListener; until then onClick and onLongClick ignore events. setBalanceDisplay
 * fills in the credit text whenever it is called.
 */
package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.voicepass.R;

/**
 * A bar holding the dial and delete buttons of the dialpad, along with the
 * account credit display.
 */
public class DialerCallBar extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	private ImageButton deleteButton;
	private Button dialButton;

	private DialActionListener listener;

	public static interface DialActionListener {
		public boolean onDial();

		public void onDelete();

		public void onDeleteLongPress();
	}

	public DialerCallBar(Context context) {
		this(context, null, 0);
	}

	public DialerCallBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DialerCallBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		LayoutInflater l = LayoutInflater.from(context);
		l.inflate(R.layout.dialpad_additional_buttons, this, true);

		dialButton = (Button) findViewById(R.id.dialButton);
		dialButton.setOnClickListener(this);
		deleteButton = (ImageButton) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);
		deleteButton.setOnLongClickListener(this);

		// In vertical orientation, swap each child's width and height and center it horizontally
		if (getOrientation() == LinearLayout.VERTICAL) {
			for (int i = 0; i < getChildCount(); i++) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildAt(
						i).getLayoutParams();
				// Example: a child with width MATCH_PARENT and height WRAP_CONTENT ends up
				// WRAP_CONTENT wide and MATCH_PARENT tall.
				int w = lp.width;
				lp.width = lp.height;
				lp.height = w;
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				getChildAt(i).setLayoutParams(lp);
			}
		}

		float density = context.getResources().getDisplayMetrics().density;
	}

	public void setOnDialActionListener(DialActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Looks up and enables or disables the two buttons by id; the bar's own enabled state is
		// not changed.
		findViewById(R.id.dialButton).setEnabled(enabled);
		findViewById(R.id.deleteButton).setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			int id = v.getId();
			if (id == R.id.dialButton) {
				// The dial button stays disabled while onDial runs and is re-enabled afterwards,
				// whatever onDial returns.
				v.setEnabled(false);
				if (!listener.onDial()) {
					
				}
				v.setEnabled(true);
			} else if (id == R.id.deleteButton) {
				listener.onDelete();
			}

		}
	}

	public void deleteDigit(){
		// Unlike onClick, this calls the listener without checking it, so a listener must be set
		// before this is used.
		listener.onDelete();
	}

	@Override
	public boolean onLongClick(View v) {
		if (listener != null) {
			int id = v.getId();
			if (id == R.id.deleteButton) {
				listener.onDeleteLongPress();
				// Returning true consumes the long press so no click follows, and
				// setPressed(false) clears the pressed look.
				v.setPressed(false);
				return true;
			}
		}
		return false;
	}

	public void setBalanceDisplay(String balanceReadable) {
		TextView creditTextView = (TextView) findViewById(R.id.accountCredit);
		// Example: a balance of "12.50" shows as the info_credit string followed by " $12.50"; the
		// typeface is loaded from the PNR.ttf asset on every call.
		creditTextView.setText(getResources().getString(R.string.info_credit)
				+ " $" + balanceReadable);

		creditTextView.setTypeface(Typeface.createFromAsset(getResources()
				.getAssets(), "PNR.ttf"));
	}

}
