/*
 * TextView that draws its text with a font loaded from the app's assets, so icon glyphs can be
 * shown as ordinary characters. Each constructor applies the font except in the layout editor's
 * edit mode. The typeface is loaded once and kept in a static field that all instances share.
 */
package com.dralador.mobile.android.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Using FontAwesome in textview
 */
public class FontAwesomeTextView extends TextView {

    public FontAwesomeTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    public FontAwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    /**
     * Shared by all instances of this view and not reset by this class; it stays null until the
     * first view outside edit mode is built.
     */
    private static Typeface tfFontAwesome;

    private void setTypeface() {
        if (tfFontAwesome == null) {
            tfFontAwesome = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
        }
        setTypeface(tfFontAwesome);
    }
}
