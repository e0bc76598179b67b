package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.attrs.AttrStyles;

/**
 * A TextView that always reports itself focused and sets its typeface from an asset named in its
 * XML attributes. Focus-driven TextView behaviour such as marquee scrolling therefore runs without
 * the view holding real focus.
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs); 

        applyCustomTypeface(attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus-loss events never reach the superclass, so the view does not react to losing
        // focus; window focus is handled the same way below.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }
    
    private void applyCustomTypeface(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrStyles.StyleableNames.VoxoxTextView);
    
            // Index 0 of the styleable array is read as a font asset file name; when it is absent
            // the default typeface stays.
            String fontName = a.getString(0);
            if (fontName != null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
                setTypeface(myTypeface);
            }
        
            a.recycle();
        }
    }    
}
