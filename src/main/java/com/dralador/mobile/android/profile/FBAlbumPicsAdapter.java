/*
 * Grid adapter that shows one image per photo in the list it is given, loading each picture URL
 * through ImageUtil. Each inflated cell stores its ImageView as a keyed tag, so a recycled cell is
 * reused without another view lookup.
 */
package com.dralador.mobile.android.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.ImageUtil;

import java.util.ArrayList;

public class FBAlbumPicsAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<Models.FBPhoto> FBPhotos;
    public FBAlbumPicsAdapter(Context Ctx, ArrayList<Models.FBPhoto> FBPhotos){
        mContext=Ctx;
        mInflater = LayoutInflater.from(Ctx);
        this.FBPhotos=FBPhotos;
    }

    public int getCount() {
        return FBPhotos.size();
    }

    public Object getItem(int position) {
        return FBPhotos.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0, so ids do not tell items apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            v = mInflater.inflate(R.layout.grid_item_facebook_album_photos, parent,false);

            // Stores the child under its own id as a tag key, so the read below works the same for
            // new and recycled cells.
            v.setTag(R.id.picture, v.findViewById(R.id.picture));

        }

        ImageView picture = (ImageView) v.getTag(R.id.picture);


        // Runs for both new and recycled cells, so a reused cell gets the image for its new
        // position.
        ImageUtil.displayImage(picture, FBPhotos.get(position).picture, null);
        return v;
    }
}
