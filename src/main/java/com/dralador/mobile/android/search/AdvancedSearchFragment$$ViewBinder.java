/*
 * Connects each view field of AdvancedSearchFragment that carries a binding id to the matching
 * view in an inflated layout, and later clears those fields. bind looks up every id through the
 * ButterKnife Finder and assigns the cast view straight into the target's fields, which is why
 * those fields cannot be private. unbind sets the same eleven fields back to null, so the fragment
 * no longer references views from a discarded layout. bind must run before any fragment code reads
 * these fields.
 */
package com.dralador.mobile.android.search;

import android.view.View;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;

public class AdvancedSearchFragment$$ViewBinder<T extends AdvancedSearchFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view handed to ButterKnife.bind. findRequiredView throws an exception
   * naming the field when an id is absent, so a layout missing any of these views stops binding at
   * that point rather than leaving a null field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.HeightRangeContainer, "field 'HeightRangeContainer'");
    // castView turns the found View into the field's declared type, here LinearLayout, inferred
    // from the assignment target; the description string only appears in its error message.
    target.HeightRangeContainer = finder.castView(view, R.id.HeightRangeContainer, "field 'HeightRangeContainer'");
    view = finder.findRequiredView(source, R.id.WeightRangeContainer, "field 'WeightRangeContainer'");
    target.WeightRangeContainer = finder.castView(view, R.id.WeightRangeContainer, "field 'WeightRangeContainer'");
    view = finder.findRequiredView(source, R.id.tvHeight, "field 'tvHeight'");
    target.tvHeight = finder.castView(view, R.id.tvHeight, "field 'tvHeight'");
    view = finder.findRequiredView(source, R.id.tvWeight, "field 'tvWeight'");
    target.tvWeight = finder.castView(view, R.id.tvWeight, "field 'tvWeight'");
    view = finder.findRequiredView(source, R.id.lvIntent, "field 'lvIntent'");
    target.lvIntent = finder.castView(view, R.id.lvIntent, "field 'lvIntent'");
    view = finder.findRequiredView(source, R.id.lvEthnicity, "field 'lvEthnicity'");
    target.lvEthnicity = finder.castView(view, R.id.lvEthnicity, "field 'lvEthnicity'");
    view = finder.findRequiredView(source, R.id.lvReligion, "field 'lvReligion'");
    target.lvReligion = finder.castView(view, R.id.lvReligion, "field 'lvReligion'");
    view = finder.findRequiredView(source, R.id.lvProfession, "field 'lvProfession'");
    target.lvProfession = finder.castView(view, R.id.lvProfession, "field 'lvProfession'");
    view = finder.findRequiredView(source, R.id.lvEducation, "field 'lvEducation'");
    target.lvEducation = finder.castView(view, R.id.lvEducation, "field 'lvEducation'");
    view = finder.findRequiredView(source, R.id.lvBodyFrame, "field 'lvBodyFrame'");
    target.lvBodyFrame = finder.castView(view, R.id.lvBodyFrame, "field 'lvBodyFrame'");
    view = finder.findRequiredView(source, R.id.lvHasKids, "field 'lvHasKids'");
    target.lvHasKids = finder.castView(view, R.id.lvHasKids, "field 'lvHasKids'");
  }

  /**
   * Clears exactly the fields that bind sets; after this, any fragment code touching them sees
   * null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.HeightRangeContainer = null;
    target.WeightRangeContainer = null;
    target.tvHeight = null;
    target.tvWeight = null;
    target.lvIntent = null;
    target.lvEthnicity = null;
    target.lvReligion = null;
    target.lvProfession = null;
    target.lvEducation = null;
    target.lvBodyFrame = null;
    target.lvHasKids = null;
  }
}
