/*
 * Converts a density-independent pixel count to physical pixels using the display metrics of the
 * given resources; the int cast truncates the float result toward zero.
 */
package com.dralador.mobile.android.common.jazzypager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
