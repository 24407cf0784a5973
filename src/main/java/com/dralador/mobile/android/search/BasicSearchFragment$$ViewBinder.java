/*
 * Binds the seven view fields of BasicSearchFragment from a view source by resource id, and clears
 * them again on unbind. bind looks up each view and then casts it to the field's declared type, so
 * a view of the wrong type fails at the cast. unbind nulls the same seven fields so the fragment
 * no longer holds those views.
 */
package com.dralador.mobile.android.search;

import android.view.View;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;

public class BasicSearchFragment$$ViewBinder<T extends com.dralador.mobile.android.search.BasicSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the source, and the quoted field name goes
    // into that error message; optional views are not handled here.
    view = finder.findRequiredView(source, R.id.lvGenders, "field 'lvGenders'");
    target.lvGenders = finder.castView(view, R.id.lvGenders, "field 'lvGenders'");
    view = finder.findRequiredView(source, R.id.lvSexualOrientation, "field 'lvSexualOrientation'");
    target.lvSexualOrientation = finder.castView(view, R.id.lvSexualOrientation, "field 'lvSexualOrientation'");
    view = finder.findRequiredView(source, R.id.lvSmokes, "field 'lvSmokes'");
    target.lvSmokes = finder.castView(view, R.id.lvSmokes, "field 'lvSmokes'");
    view = finder.findRequiredView(source, R.id.lvDrinks, "field 'lvDrinks'");
    target.lvDrinks = finder.castView(view, R.id.lvDrinks, "field 'lvDrinks'");
    view = finder.findRequiredView(source, R.id.lvRelationshipStatus, "field 'lvRelationshipStatus'");
    target.lvRelationshipStatus = finder.castView(view, R.id.lvRelationshipStatus, "field 'lvRelationshipStatus'");
    view = finder.findRequiredView(source, R.id.tvAges, "field 'tvAges'");
    target.tvAges = finder.castView(view, R.id.tvAges, "field 'tvAges'");
    view = finder.findRequiredView(source, R.id.AgeRangeContainer, "field 'AgeRangeContainer'");
    target.AgeRangeContainer = finder.castView(view, R.id.AgeRangeContainer, "field 'AgeRangeContainer'");
  }

  /**
   * Must clear exactly the fields that bind sets; a field added to one method but not the other
   * stays bound after unbind.
   */
  @Override public void unbind(T target) {
    target.lvGenders = null;
    target.lvSexualOrientation = null;
    target.lvSmokes = null;
    target.lvDrinks = null;
    target.lvRelationshipStatus = null;
    target.tvAges = null;
    target.AgeRangeContainer = null;
  }
}
