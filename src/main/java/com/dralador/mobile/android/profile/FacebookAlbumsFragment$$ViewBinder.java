/*
 * Copies the FBAlbumsRecyclerView view from a view hierarchy into the fragment's field when bind
 * runs, cast to RecyclerView, and nulls that field when unbind runs, so the fragment holds no
 * reference to the destroyed view.
 */
package com.dralador.mobile.android.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;

public class FacebookAlbumsFragment$$ViewBinder<T extends FacebookAlbumsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.FBAlbumsRecyclerView, "field 'FBAlbumsRecyclerView'");
    target.FBAlbumsRecyclerView = finder.<RecyclerView>castView(view, R.id.FBAlbumsRecyclerView, "field 'FBAlbumsRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.FBAlbumsRecyclerView = null;
  }
}
