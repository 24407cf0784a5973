/*
 * ButterKnife binder for ProfileBrowserFragment: bind looks up five views of the fragment's layout
 * by resource id and stores them in the fragment's package-visible fields, and unbind clears the
 * same five fields again.
 */
package com.dralador.mobile.android.profile;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.jazzypager.JazzyViewPager;

public class ProfileBrowserFragment$$ViewBinder<T extends com.dralador.mobile.android.profile.ProfileBrowserFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a missing id makes findRequiredView fail with the quoted field name
   * in its message; castView then converts the found view to the type of the target field.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.JazzyViewPager, "field 'JazzyViewPager'");
    target.jazzyViewPager = finder.castView(view, R.id.JazzyViewPager, "field 'JazzyViewPager'");
    view = finder.findRequiredView(source, R.id.btnChat, "field 'btnChat'");
    target.btnChat = finder.castView(view, R.id.btnChat, "field 'btnChat'");
    view = finder.findRequiredView(source, R.id.PendingReqProgress, "field 'PendingReqProgress'");
    target.PendingReqProgress = finder.castView(view, R.id.PendingReqProgress, "field 'PendingReqProgress'");
    view = finder.findRequiredView(source, R.id.rlChatButtonHolder, "field 'rlChatButtonHolder'");
    target.rlChatButtonHolder = finder.castView(view, R.id.rlChatButtonHolder, "field 'rlChatButtonHolder'");
    view = finder.findRequiredView(source, R.id.llJazzyViewPagerContainer, "field 'llJazzyViewPagerContainer'");
    target.llJazzyViewPagerContainer = finder.castView(view, R.id.llJazzyViewPagerContainer, "field 'llJazzyViewPagerContainer'");
  }

  /**
   * Drops every view reference so the fragment keeps none once its view is gone.
   */
  @Override public void unbind(T target) {
    target.jazzyViewPager = null;
    target.btnChat = null;
    target.PendingReqProgress = null;
    target.rlChatButtonHolder = null;
    target.llJazzyViewPagerContainer = null;
  }
}
