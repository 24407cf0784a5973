/*
 * Makes a TextView draw its text in Roboto Regular from the app's assets: each constructor lets
 * TextView set itself up first, then the private helper applies the cached font.
 */
package com.dralador.mobile.android.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto (assets/fonts/Roboto-Regular.ttf).
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        // Skipped in the layout editor's preview, where the asset is not loaded.
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface();
        }
    }

    /**
     * Shared by all instances, so the font asset is read only once per process.
     */
    private static Typeface tfRoboto;

    private void setTypeface() {
        if (tfRoboto == null) {
            tfRoboto = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        }
        // Resolves to TextView's setTypeface(Typeface) overload, not this helper, so it does not
        // recurse.
        setTypeface(tfRoboto);
    }
}
