/*
 * Serves a ViewPager from a fixed list of views that were built beforehand. Each page's key object
 * is the view itself, so isViewFromObject tests identity, instantiateItem attaches the view, and
 * destroyItem detaches it again.
 */
package com.dralador.mobile.android.guide;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows the intro's page views, one per page.
 */
public class GuidePageAdapter extends PagerAdapter {

    private ArrayList<View> PageViews;

    public GuidePageAdapter(ArrayList<View> PageViews, Activity Activity) {
        this.PageViews = PageViews;
    }

    @Override
    public int getCount() {
        // Reads the list held by reference, so the count always matches its current size.
        return PageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View Page = PageViews.get(position);
        container.addView(Page);
        return Page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
