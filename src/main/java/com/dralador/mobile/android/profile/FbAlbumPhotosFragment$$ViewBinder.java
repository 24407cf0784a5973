/*
 * Binds the album photo grid from an inflated layout into the fragment's gvAlbumPhotos field by
 * id, and clears that field again on unbind; a layout without that id fails when binding.
 */
package com.dralador.mobile.android.profile;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;

public class FbAlbumPhotosFragment$$ViewBinder<T extends FbAlbumPhotosFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gvAlbumPhotos, "field 'gvAlbumPhotos'");
    target.gvAlbumPhotos = finder.castView(view, R.id.gvAlbumPhotos, "field 'gvAlbumPhotos'");
  }

  @Override public void unbind(T target) {
    target.gvAlbumPhotos = null;
  }
}
