/*
 * Feeds a fixed nine-cell photo grid. Cells that have a matching entry in the photo list show the
 * small version of that photo from the configured base URL; the remaining cells show a default
 * image. While action mode is on, the empty cells report themselves disabled.
 */
package com.dralador.mobile.android.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.ImageUtil;
import com.dralador.mobile.android.common.RecyclingImageView;

import java.util.List;

public class ProfilePicsAdapter extends BaseAdapter {

    private Context mContext;
    List<Models.UserPhoto> mUserPhotos;
    private final LayoutInflater mInflater;
    private boolean isActionMode;

    // Constructors
    public ProfilePicsAdapter(Context Context, List<Models.UserPhoto> UserPhotos) {
        this.mContext = Context;
        this.mUserPhotos = UserPhotos;
        mInflater = LayoutInflater.from(Context);
    }

    @Override
    public int getCount() {
        // The count ignores the list size, so positions always run 0 to 8 however many photos
        // there are.
        return 9;//fixed grid size
    }

    @Override
    public boolean isEnabled(int position) {
        // With 4 photos, positions 4 to 8 are empty and are disabled only while action mode is
        // set.
        if (isActionMode && position > mUserPhotos.size() - 1) {
            return false;
        }
        return true;
    }

    @Override
    public Object getItem(int position) {
        return mUserPhotos.get(position);
    }

    public void setActionMode(boolean isActionMode){
        this.isActionMode = isActionMode;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.grid_item_profile_photos, parent, false);
            // Caching the image view as a tag lets recycled cells skip findViewById.
            v.setTag(R.id.picture, v.findViewById(R.id.picture));
        }
        RecyclingImageView picture = (RecyclingImageView) v.getTag(R.id.picture);
        if (position < mUserPhotos.size()) {
            // The URL is the base URL, then "small/", then the photo's file name.
            String PicUrl = App.AppSettings.PhotosBaseUrl + "small/" + mUserPhotos.get(position).FileName;
            ImageUtil.displayImage(picture, PicUrl, null);
        }
        else
        {
            picture.setImageResource(R.drawable.default_image);
        }
        return v;
    }

}
