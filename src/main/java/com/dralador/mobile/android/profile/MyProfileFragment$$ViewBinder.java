/*
 * Copies the views of an inflated profile layout into the fields of a MyProfileFragment, and
 * clears them again. bind looks up each id in source through the Finder, casts the view to the
 * type of the matching field and stores it, and unbind sets the same twenty fields to null. The
 * fragment reaches bind through ButterKnife.bind(this, view) in its onCreateView, with source
 * being that inflated view. The ids and field names here must stay in step with the @Bind
 * annotations in the fragment.
 */
package com.dralador.mobile.android.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class MyProfileFragment$$ViewBinder<T extends com.dralador.mobile.android.profile.MyProfileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two calls: findRequiredView throws if the id is not found under source, and
   * castView turns the view into the field's declared type. The quoted "field '…'" text only names
   * the field in those failure messages. Bind stops at the first failure, so the fields before it
   * are set and the rest stay as they were.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The one local view is reused for every lookup. It holds each result only until castView
    // stores it in the target.
    view = finder.findRequiredView(source, R.id.profile_photo_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.profile_photo_view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.UserName, "field 'UserName'");
    target.UserName = finder.castView(view, R.id.UserName, "field 'UserName'");
    view = finder.findRequiredView(source, R.id.UserLocation, "field 'UserLocation'");
    target.UserLocation = finder.castView(view, R.id.UserLocation, "field 'UserLocation'");
    view = finder.findRequiredView(source, R.id.UserAbout, "field 'UserAbout'");
    target.UserAbout = finder.castView(view, R.id.UserAbout, "field 'UserAbout'");
    view = finder.findRequiredView(source, R.id.Gender, "field 'Gender'");
    target.Gender = finder.castView(view, R.id.Gender, "field 'Gender'");
    view = finder.findRequiredView(source, R.id.RelationshipStatus, "field 'RelationshipStatus'");
    target.RelationshipStatus = finder.castView(view, R.id.RelationshipStatus, "field 'RelationshipStatus'");
    view = finder.findRequiredView(source, R.id.HasKids, "field 'HasKids'");
    target.HasKids = finder.castView(view, R.id.HasKids, "field 'HasKids'");
    view = finder.findRequiredView(source, R.id.Smokes, "field 'Smokes'");
    target.Smokes = finder.castView(view, R.id.Smokes, "field 'Smokes'");
    view = finder.findRequiredView(source, R.id.Drinks, "field 'Drinks'");
    target.Drinks = finder.castView(view, R.id.Drinks, "field 'Drinks'");
    view = finder.findRequiredView(source, R.id.BodyFrame, "field 'BodyFrame'");
    target.BodyFrame = finder.castView(view, R.id.BodyFrame, "field 'BodyFrame'");
    view = finder.findRequiredView(source, R.id.Intent, "field 'Intent'");
    target.Intent = finder.castView(view, R.id.Intent, "field 'Intent'");
    view = finder.findRequiredView(source, R.id.Education, "field 'Education'");
    target.Education = finder.castView(view, R.id.Education, "field 'Education'");
    view = finder.findRequiredView(source, R.id.Profession, "field 'Profession'");
    target.Profession = finder.castView(view, R.id.Profession, "field 'Profession'");
    view = finder.findRequiredView(source, R.id.Religion, "field 'Religion'");
    target.Religion = finder.castView(view, R.id.Religion, "field 'Religion'");
    view = finder.findRequiredView(source, R.id.Ethnicity, "field 'Ethnicity'");
    target.Ethnicity = finder.castView(view, R.id.Ethnicity, "field 'Ethnicity'");
    // The cast type comes from the field, so this one yields a Button while most other entries
    // here yield RobotoTextView.
    view = finder.findRequiredView(source, R.id.btnEditProfile, "field 'btnEditProfile'");
    target.btnEditProfile = finder.castView(view, R.id.btnEditProfile, "field 'btnEditProfile'");
    view = finder.findRequiredView(source, R.id.Height, "field 'Height'");
    target.Height = finder.castView(view, R.id.Height, "field 'Height'");
    view = finder.findRequiredView(source, R.id.Weight, "field 'Weight'");
    target.Weight = finder.castView(view, R.id.Weight, "field 'Weight'");
    view = finder.findRequiredView(source, R.id.SexualOrientation, "field 'SexualOrientation'");
    target.SexualOrientation = finder.castView(view, R.id.SexualOrientation, "field 'SexualOrientation'");
  }

  /**
   * Only the fragment's references are dropped; the views themselves are left alone. After this,
   * code that writes to these fields, such as SetProfileProperties, would throw
   * NullPointerException until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mIndicator = null;
    target.UserName = null;
    target.UserLocation = null;
    target.UserAbout = null;
    target.Gender = null;
    target.RelationshipStatus = null;
    target.HasKids = null;
    target.Smokes = null;
    target.Drinks = null;
    target.BodyFrame = null;
    target.Intent = null;
    target.Education = null;
    target.Profession = null;
    target.Religion = null;
    target.Ethnicity = null;
    target.btnEditProfile = null;
    target.Height = null;
    target.Weight = null;
    target.SexualOrientation = null;
  }
}
