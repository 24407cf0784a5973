/*
 * Listens to the pager and redraws every dot each time a page is selected. The dot whose index
 * equals the selected position gets the filled drawable. Scroll callbacks are ignored.
 */
package com.dralador.mobile.android.guide;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dralador.mobile.android.R;

/**
 * Moves the filled indicator dot to the selected intro page.
 */
public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

    private ImageView[] Dots;

    public GuidePageChangeListener(ImageView[] Dots) {
        this.Dots = Dots;
    }

    @Override
    public void onPageSelected(int position) {
        // With three dots and position 1, dot 1 is filled and dots 0 and 2 are outlined; a
        // position beyond the array leaves every dot outlined.
        for (int i = 0; i < Dots.length; i++) {
            if (i == position) {
                Dots[i].setBackgroundResource(R.drawable.circle_grey);
            } else {
                Dots[i].setBackgroundResource(R.drawable.circle_grey_outline);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
