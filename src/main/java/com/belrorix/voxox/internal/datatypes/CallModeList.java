/*
 * Builds the dialing options from one string array resource. That array supplies both the display
 * name and the value of each option. The option whose value equals the dialing prefix stored in
 * SessionManager is marked selected. selectIndex and selectValue rewrite every option's flag.
 * getSelectedValue returns the first flagged value, or an empty string when none is flagged.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;

import com.belrorix.voxox.internal.SessionManager;
import com.voicepass.R;

import java.util.ArrayList;

public class CallModeList extends ArrayList<CallModeList.Option>
{
	private Context context = null;

	public class Option
	{
		public String  name; 
        public String value;
        public boolean selected;
	}
	
	public CallModeList(Context c)
	{
		context = c;
		populate();
	}
	
	private void addOptions(final CharSequence[] names_, final CharSequence[] values_)
	{
		// names_ must be at least as long as values_, or reading names_[i] throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i <= values_.length-1; i++)
    		{ Option o = new Option();
			o.name = names_[i].toString();
            o.value = values_[i].toString();
            add(o);
    		}

        // Runs after every option has been added, so the stored prefix is matched against the full
        // list; if no value matches, every option stays unselected.
        selectValue(getDefaultMode());
	}
	
	private void populate()
	{
        addOptions(context.getResources().getStringArray(R.array.call_mode_array),
                context.getResources().getStringArray(R.array.call_mode_array));
	}
	
	public String getDefaultMode() 
	{
		return SessionManager.INSTANCE.getDialingPrefix(context);
	}
	
	public void selectIndex(int index_) 
	{
		for (int i = 0; i < this.size(); i++)
			get(i).selected = (i == index_);
	}
	
	public void selectValue(String value_) 
	{
		for (int i = 0; i < this.size(); i++)
			get(i).selected = (get(i).value.equals(value_));
	}
	
	public String getSelectedValue()
	{
		for (int i = 0; i < this.size(); i++)
			if (get(i).selected)
				return get(i).value;
		
		return "";
	}
}
