/*
 * Shows text cut to a line limit with a trailing "..." that the view adds itself, instead of using
 * TextView's ellipsize setting. onTextChanged keeps the caller's full text and sets needsUpdate.
 * The next onDraw measures that text with a StaticLayout at the content width, drops words until
 * the text plus "..." fits maxLines, and writes the result back through setText. settingText is
 * raised during that setText so the cut text is not taken as the new full text. Registered
 * listeners are told only when the ellipsized state flips.
 */
package com.belrorix.voxox.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

    private final List<EllipsizeListener> listeners = new ArrayList<>();
    private String fullText;
    private boolean needsUpdate;
    /**
     * True only while updateEllipsis calls setText, so the onTextChanged that this triggers leaves
     * fullText and needsUpdate alone.
     */
    private boolean settingText;
    private boolean ellipsized;
    /**
     * -1 means no line limit; updateEllipsis then shows the full text unchanged.
     */
    private int maxLinesValue = -1;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingAdd = 0.0f;

    public EllipsizingTextView(Context context) {
        super(context);
        syncFromSuper();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        syncFromSuper();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        syncFromSuper();
    }

    /**
     * Field initializers run after the super constructor, so anything the overridden setters
     * stored while it ran is reset to the defaults; re-reading from TextView restores max lines
     * and spacing.
     */
    private void syncFromSuper() {
        maxLinesValue = super.getMaxLines();
        lineSpacingMultiplier = getLineSpacingMultiplier();
        lineSpacingAdd = getLineSpacingExtra();
    }

    public void addListener(EllipsizeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        this.listeners.add(listener);
    }

    /*
        * (non-Javadoc)
        *
        * @see android.widget.TextView#setMaxLines(int)
        */
    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        maxLinesValue = maxLines;
        needsUpdate = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.TextView#getMaxLines()
     */
    @Override
    public int getMaxLines() {
        return maxLinesValue;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        lineSpacingAdd = add;
        lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!this.settingText) {
            fullText = text.toString();
            needsUpdate = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsUpdate) {
            // Turns off TextView's own ellipsizing, which setEllipsize here never forwards, so the
            // only cut applied is the one updateEllipsis makes.
            super.setEllipsize(null);
            updateEllipsis();
        }
        super.onDraw(canvas);
    }

    private void updateEllipsis() {
        final int maxLines = getMaxLines();
        boolean ellipsized = false;
        String text = fullText;

        // Example with maxLines 2 and text that lays out in 4 lines: the text is first cut at
        // getLineEnd(1), the end of the second line, and then trailing words are dropped while
        // text plus "..." still needs more than 2 lines.
        if (maxLines != -1) {
            // Calculate layout without ellipses
            Layout layout = createLayout(text);

            // Check if too many lines
            if (layout.getLineCount() > maxLines) {
                // Estimate where to cut
                text = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();

                // Slowly cut until string fits
                while (createLayout(text + "...").getLineCount() > maxLines) {

                    int lastSpace = text.lastIndexOf(' ');
                    // With no space left the loop stops even if text plus "..." still wraps past
                    // maxLines, so a single long word is kept whole and still gets "...".
                    if (lastSpace == -1) {
                        break;
                    }
                    text = text.substring(0, lastSpace);
                }
                text = text + "...";
                ellipsized = true;
            }
        }

        if (!text.equals(getText())) {
            // settingText is set before setText and cleared in finally, so an exception from
            // setText cannot leave later text changes ignored.
            settingText = true;
            try {
                setText(text);
            } finally {
                settingText = false;
            }
        }

        needsUpdate = false;

        // Listeners fire only on a change, so repeated draws that give the same result stay
        // silent.
        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    /**
     * Get a {@link StaticLayout} befit to calculate with or without ellipsis.
     */
    private Layout createLayout(String text) {
        // Width is the content width, getWidth minus left and right padding; before the view is
        // laid out getWidth is 0.
        Layout layout = new StaticLayout(text, getPaint(), getWidth()
                        - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingAdd, false);
        return layout;
    }

    public static interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}
