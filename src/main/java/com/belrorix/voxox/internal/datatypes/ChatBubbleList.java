/*
 * Holds the chat bubble styles a user can pick, together with a flag for the selected one. The
 * options come either from the chat bubble name and value array resources or from arrays passed
 * in. The type field chooses which stored setting is read and written: 0 the user's option, 1 the
 * friend's. It also decides whether bubble drawables face right (type 0) or left. getStoredValue
 * seeds an empty setting with a resource default, so constructing or refreshing a list can write
 * to SessionManager. Style indexes are positions in the list or in the name array, and
 * drawableForStyle and iconDrawable turn them into drawables.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.util.Log;

import com.belrorix.voxox.internal.SessionManager;
import com.voicepass.R;

import java.util.ArrayList;

public class ChatBubbleList extends ArrayList<ChatBubbleList.Option> {
    private final Context context;

    public class Option {
        public
        String  name;
        public String value;
        public boolean selected;
	}

    /**
     * Must be set before populate or addOptions runs, because addOptions calls getStoredValue,
     * which switches on type.
     */
    private int type = 0;

    public ChatBubbleList(final Context c_, int type_)
	{
		context = c_;
        type = type_;
		populate();
	}

    /**
     * names_ and values_ are paired by index; names_ needs at least as many entries as values_.
     */
    public ChatBubbleList(final Context c_, int type_, final CharSequence[] names_, final CharSequence[] values_)
	{
		context = c_;
        type = type_;
		addOptions(names_, values_);
	}

	private void addOptions(final CharSequence[] names_, final CharSequence[] values_)
	{
		for (int i = 0; i <= values_.length-1; i++)
    		{ Option o = new Option();
			o.name = names_[i].toString();
            o.value = values_[i].toString();
            add(o);
    		}

        // Selects the option whose value matches the stored setting; with no match every option
        // stays unselected.
        selectByValue(getStoredValue());
	}

	private void populate()
	{
        String[] values = context.getResources().getStringArray(R.array.chat_bubble_value_array);

        addOptions(context.getResources().getStringArray(R.array.chat_bubble_name_array),
                values);
	}

    // type 0 is the user's own bubble, type 1 a friend's bubble
    public String getStoredValue() 	{
        // An empty stored value is replaced by the resource default and saved back, so later calls
        // read the saved default. Types other than 0 and 1 leave value empty, which matches no
        // option.
        String value = "";

        switch (type) {
            case 0:
                value = SessionManager.INSTANCE.getOptionOne(context);

                if (value.equals("")) {
                    value = context.getResources().getString(R.string.default_user_chat_bubble_value);
                    SessionManager.INSTANCE.saveOptionOne(value, context);
                }
                break;

            case 1:
                value = SessionManager.INSTANCE.getOptionTwo(context);

                if (value.equals("")) {
                    value = context.getResources().getString(R.string.default_friend_chat_bubble_value);
                    SessionManager.INSTANCE.saveOptionTwo(value, context);
                }
                break;

            case 2:
                assert(false); // Not implemented
                break;

            default:
                Log.d("ChatBubbles", "Invalid TYPE: " + type);
                break;
        }

        return value;
    }

    /**
     * Re-reads the stored setting so the selection follows a value saved elsewhere since
     * construction.
     */
    public void refresh() {
        selectByValue(getStoredValue());
    }

    public String getBubbleName() {
        // Returns an empty string when no option's value equals the stored setting.
        return findNameByValue(getStoredValue());
    }

    private String findNameByValue(final String value) {
        for (int i=0; i< size(); i++) {
            if (get(i).value.equals(value)) {
                return get(i).name;
            }
        }

        return "";
    }


    public void selectByValue(String value_) 	{
        for (int i = 0; i < this.size(); i++)
            get(i).selected = (get(i).value.equals(value_));
    }

    public void selectByName(String name_) 	{
        for (int i = 0; i < this.size(); i++)
            get(i).selected = (get(i).name.equals(name_));
    }

    public String getSelectedValue() {
        for (int i = 0; i < this.size(); i++)
            if (get(i).selected)
                return get(i).value;

        return "";
    }

    private String getSelectedName() {
        for (int i = 0; i < this.size(); i++)
            if (get(i).selected)
                return get(i).name;

        return "";
    }

    public int getSelectedDrawable() {
        // The index is looked up in the resource name array, not in this list, so a list built
        // from passed-in arrays is mapped by where its selected name sits in that resource array.
        // No selection or an unknown name leaves index at -1, which drawableForStyle turns into
        // blue.
        String name = getSelectedName();
        String[] names = context.getResources().getStringArray(R.array.chat_bubble_name_array);
        int index = -1;

        for (int i=0; i<names.length; ++i) {
            if (name.equals(names[i])) {
                index = i;
                break;
            }
        }

        return drawableForStyle(index);
    }

    // color - 0 blue, 1 green, 2 marine, 3 navy, 4 orange, 5 salmon, 6 cement
    public int drawableForStyle(int style) {
        // Example: style 4 with type 1 gives the orange left bubble, while style 9 or -1 falls to
        // the else branch and gives blue facing the side set by type.
        int id = R.drawable.message_chat_bubble_blue_right;
        boolean isUser = type == 0;

        if (0 == style) {
            id = isUser ? R.drawable.message_chat_bubble_blue_right : R.drawable.message_chat_bubble_blue_left;
        } else if (1 == style) {
            id = isUser ? R.drawable.message_chat_bubble_green_right : R.drawable.message_chat_bubble_green_left;
        } else if (2 == style) {
            id = isUser ? R.drawable.message_chat_bubble_marine_right : R.drawable.message_chat_bubble_marine_left;
        } else if (3 == style) {
            id = isUser ? R.drawable.message_chat_bubble_navy_right : R.drawable.message_chat_bubble_navy_left;
        } else if (4 == style) {
            id = isUser ? R.drawable.message_chat_bubble_orange_right : R.drawable.message_chat_bubble_orange_left;
        } else if (5 == style) {
            id = isUser ? R.drawable.message_chat_bubble_salmon_right : R.drawable.message_chat_bubble_salmon_left;
        } else if (6 == style) {
            id = isUser ? R.drawable.message_chat_bubble_cement_right : R.drawable.message_chat_bubble_cement_left;
        } else {
            id = isUser ? R.drawable.message_chat_bubble_blue_right : R.drawable.message_chat_bubble_blue_left;
        }

        return id;
    }

    public int iconDrawable(int style) {
        // Does not depend on type; any style outside 0 to 6 gives the blue icon.
        int id = R.drawable.chat_bubble_blue;

        if (0 == style) {
            id = R.drawable.chat_bubble_blue;
        } else if (1 == style) {
            id = R.drawable.chat_bubble_jade;
        } else if (2 == style) {
            id = R.drawable.chat_bubble_marine;
        } else if (3 == style) {
            id = R.drawable.chat_bubble_navy;
        } else if (4 == style) {
            id = R.drawable.chat_bubble_orange;
        } else if (5 == style) {
            id = R.drawable.chat_bubble_salmon;
        } else if (6 == style) {
            id = R.drawable.chat_bubble_slate;
        } else {
            id = R.drawable.chat_bubble_blue;
        }

        return id;
    }

    public String getNextName() {
        // Cycles through names in list order: with three options and the second selected it
        // returns the third, and with the last selected it wraps to the first. With nothing
        // selected it returns the first name. get(0) throws IndexOutOfBoundsException on an empty
        // list.
        String name = get(0).name;
        String match = getSelectedName();


        for (int i=0; i<size(); ++i) {
            if (match.equals(get(i).name)) {
                if (i != (size() - 1)) {
                    name = get(i + 1).name;
                } else {
                    name = get(0).name;
                }
                break;
            }
        }

        return name;
    }



    public int getDrawableForName(String name) {
        int index = -1;

        for (int i=0; i<size(); ++i) {
            if (name.equals(get(i).name)) {
                index = i;
                break;
            }
        }

        // An unknown name falls back to the first position, so the caller gets the style-0
        // drawable instead of the else branch.
        if (index < 0) index = 0;

        return drawableForStyle(index);
    }


    public int getIconForName(String name) {
        int index = -1;

        for (int i=0; i<size(); ++i) {
            if (name.equals(get(i).name)) {
                index = i;
                break;
            }
        }

        // Same fallback as getDrawableForName: an unknown name maps to position 0 and the blue
        // icon.
        if (index < 0) index = 0;

        return iconDrawable(index);
    }
}
