/*
 * Re-exports the generated styleable index arrays under one nested class, so custom views read
 * their attributes through these names at the indexes listed beside each array.
 */
package com.attrs;

import com.voicepass.R;

/**
 * The styleable attribute arrays that the custom views read with obtainStyledAttributes.
 */
public final class AttrStyles {
    public static final class StyleableNames {
        // [0] customFont: the asset name of the font to load
        public static final int[] VoxoxTextView = R.styleable.VoxoxTextView;
        // [0] border, [1] border_width, [2] border_color
        public static final int[] CircularImageView = R.styleable.CircularImageView;
    }
}
