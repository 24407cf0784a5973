/*
 * RecyclerView adapter that shows one row per album, with its name, a photo count and a cover
 * image. The cover is loaded from a Graph picture URL built from the app's configured Graph base
 * URL, the album id and the access token given to the constructor. The view holder looks up the
 * three child views once per inflated row, and binding only fills them.
 */
package com.dralador.mobile.android.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.ImageUtil;

import java.util.List;

public class FacebookAlbumsAdapter extends RecyclerView.Adapter<FacebookAlbumsAdapter.FBAlbumViewHolder> {
    List<Models.FBAlbum> FBAlbums;
    String FBToken;
    FacebookAlbumsAdapter(List<Models.FBAlbum> Albums,String FBToken){
        this.FBAlbums=Albums;
        this.FBToken=FBToken;
    }
    @Override
    public int getItemCount() {
        return FBAlbums.size();
    }

    @Override
    public FBAlbumViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_facebook_albums, viewGroup, false);

        return new FBAlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FBAlbumViewHolder viewHolder, int position) {
        viewHolder.AlbumName.setText(FBAlbums.get(position).name);
        int count = FBAlbums.get(position).count;
        // A count of 12 shows as "12 photos".
        viewHolder.PhotosCount.setText(count + " photos");

        // With base B, album id 123 and token T, this gives
        // B/123/picture?type=album&access_token=T.
        String PhotoUrl=App.AppSettings.FacebookGraphUrl+"/"+ FBAlbums.get(position).id +"/picture?type=album&access_token="+ FBToken;

        // CENTER_CROP fills the cover view and crops whatever overflows.
        viewHolder.AlbumCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageUtil.displayImage(viewHolder.AlbumCover, PhotoUrl, null);




    }
    /**
     * Caches the row's child views so that binding does not search the layout again.
     */
    public static class FBAlbumViewHolder extends RecyclerView.ViewHolder{

        TextView PhotosCount;
        TextView AlbumName;
        ImageView AlbumCover;

        FBAlbumViewHolder(View itemView) {
            super(itemView);
            PhotosCount = (TextView)itemView.findViewById(R.id.PhotosCount);
            AlbumName = (TextView)itemView.findViewById(R.id.AlbumName);
            AlbumCover=(ImageView)itemView.findViewById(R.id.AlbumCover);
        }
    }
}
