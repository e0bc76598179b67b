/*
 * Lists chat bubble style options. Each row shows the option name, a color swatch, and a checkmark
 * when the option is selected. Rows are recycled: createView inflates a row and tags it with a
 * holder of its child views, and bindView fills that holder from the option at a given position.
 * The swatch drawable comes from a typed array resource indexed by the same position, so the
 * array's order must follow the list's order.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.voicepass.R;

public class ChatBubbleAdapter extends ArrayAdapter<ChatBubbleList.Option>{

    Context context;
    LayoutInflater inflater;
    /**
     * Loaded once in the constructor and then indexed by list position in bindView.
     */
    TypedArray bubbleImages;

    public ChatBubbleAdapter(Context applicationContext, int activity_home, ChatBubbleList chatBubbleList) {
        super(applicationContext, activity_home, chatBubbleList);
        this.context = applicationContext;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bubbleImages = context.getResources().obtainTypedArray(R.array.chat_bubble_images);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatBubbleList.Option entry = (ChatBubbleList.Option)getItem(position);
        View view = convertView;

        // A recycled view already carries its ChatBubbleHolder tag, so only brand-new rows need
        // createView.
        if(view == null)
            view = createView();
        bindView((ChatBubbleHolder)view.getTag(), entry, position);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so all positions report view type 0.
        return 0;
    }

    private void bindView(ChatBubbleHolder holder, ChatBubbleList.Option option, int position){

        holder.nameView.setText(option.name);
        // Position 0 takes the array's first drawable, position 1 the second, and so on; -1 is the
        // default returned when that slot holds no resource.
        holder.colorView.setBackgroundResource(bubbleImages.getResourceId(position, -1));

        if (option.selected) {
            holder.checkView.setImageResource(R.drawable.checkmark);
        } else {
            // Setting a transparent image, rather than leaving the view as it is, clears a
            // checkmark left from the option this recycled row showed before.
            holder.checkView.setImageResource(android.R.color.transparent);
        }
    }

    private View createView(){

        ChatBubbleHolder holder = new ChatBubbleHolder();
        View view = inflater.inflate(R.layout.chat_bubble_item, null);
        holder.colorView = (TextView) view.findViewById(R.id.chatBubbleColor);
        holder.nameView = (TextView) view.findViewById(R.id.chatBubbleName);
        holder.checkView = (ImageView)view.findViewById(R.id.chatBubbleCheck);
        view.setTag(holder);

        return view;
    }

    /**
     * Call this after changing which option is selected, so that visible rows rebind and move the
     * checkmark.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    private class ChatBubbleHolder{

        private TextView nameView;
        private ImageView checkView;
        private TextView colorView;
    }
}
