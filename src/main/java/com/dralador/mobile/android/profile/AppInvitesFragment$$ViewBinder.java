/*
 * Copies the btnSendInvites view from a view hierarchy into the fragment's field when bind runs,
 * cast to Button, and nulls that field when unbind runs, so the fragment drops its reference to
 * the view.
 */
package com.dralador.mobile.android.profile;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;

public class AppInvitesFragment$$ViewBinder<T extends AppInvitesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnSendInvites, "field 'btnSendInvites'");
    target.btnSendInvites = finder.castView(view, R.id.btnSendInvites, "field 'btnSendInvites'");
  }

  @Override public void unbind(T target) {
    target.btnSendInvites = null;
  }
}
