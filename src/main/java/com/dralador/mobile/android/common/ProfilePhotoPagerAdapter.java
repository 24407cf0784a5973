/*
 * Gives a ViewPager one centre-cropped ImageView for each UserPhoto in the list. instantiateItem
 * creates the view, starts its image load, adds it to the container and returns the view itself as
 * the page key. isViewFromObject therefore compares by identity, and destroyItem removes that same
 * view.
 */
package com.dralador.mobile.android.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralador.mobile.android.profile.Models.UserPhoto;

import java.util.List;

/**
 * Pages of a profile's photos, each the "mediumlarge" size of one photo.
 */
public class ProfilePhotoPagerAdapter extends PagerAdapter {

    private final FragmentActivity mActivity;
    private final List<UserPhoto> mPhotos;

    public ProfilePhotoPagerAdapter(FragmentActivity Activity, List<UserPhoto> Photos) {
        mActivity = Activity;
        // The field refers to the caller's list itself, and getCount reads its size on each call.
        mPhotos = Photos;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView photo = new ImageView(mActivity);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // For FileName "a.jpg" the URL is PhotosBaseUrl + "mediumlarge/a.jpg"; the null options
        // select ImageUtil's defaults.
        ImageUtil.displayImage(photo, App.AppSettings.PhotosBaseUrl + "mediumlarge/" + mPhotos.get(position).FileName, null);
        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
