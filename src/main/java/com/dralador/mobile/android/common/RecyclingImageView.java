package com.dralador.mobile.android.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The square photo cell of the profile photo grids. EditProfileFragment reads the same view as a
 * SquareImageView, so it is one. The bitmaps belong to the image loader's cache, so the view
 * recycles nothing itself.
 */
public class RecyclingImageView extends SquareImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
