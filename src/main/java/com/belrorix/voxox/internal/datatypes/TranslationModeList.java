/*
 * Lists the translation mode choices named by a string array resource and pairs each with a
 * Message2.Direction ordinal. The option whose ordinal matches the direction given at construction
 * is marked selected, and selectMode can move the selection later.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;

import com.voicepass.R;

import java.util.ArrayList;

public class TranslationModeList extends ArrayList<TranslationModeList.Option>
{
	private final Context  context;
	private Message2.Direction mode = Message2.Direction.ALL;

	public class Option
	{
		public String  name;
		public int value;
        public boolean selected;
	}

	public TranslationModeList(final Context c_, Message2.Direction m_)
	{
		this.context = c_;
	    mode = m_;
		this.populate();
	}

	private void addOptions(final CharSequence[] names_, final int[] values_)
	{
		for (int i = 0; i <= values_.length-1; i++)
    		{ Option o = new Option();
			o.name = names_[i].toString();
            o.value = values_[i];
            add(o);
    		}

        selectMode(mode.ordinal());
	}

	private void populate()
	{
        // Order matters: the first three names in the resource array are paired with ALL, OUTBOUND
        // and INBOUND in that order, so the array needs at least three entries.
        int values[] = { Message2.Direction.ALL.ordinal(), Message2.Direction.OUTBOUND.ordinal(), Message2.Direction.INBOUND.ordinal() };
        addOptions(context.getResources().getStringArray(R.array.translation_mode_names_array), values);
	}

	public void selectMode(int value)
	{
		for (int i = 0; i < this.size(); i++)
			get(i).selected = (get(i).value == value);
	}
}
