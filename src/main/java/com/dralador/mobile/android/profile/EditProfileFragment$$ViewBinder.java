/*
 * Fills the view fields of an EditProfileFragment from its inflated layout and clears them again.
 * bind looks up each of the nineteen ids in source through the ButterKnife finder, casts the found
 * view to the field's type and stores it. unbind sets the same nineteen fields to null. bind must
 * run after the layout exists, and the fields hold views only between bind and unbind.
 */
package com.dralador.mobile.android.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;

/**
 * Assigns the fragment's package-private fields directly, so it has to sit in the same package as
 * EditProfileFragment; T lets the same code serve subclasses of it.
 */
public class EditProfileFragment$$ViewBinder<T extends EditProfileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is absent from source, so a layout missing any of these views
   * fails here at bind time rather than later on a null field; the quoted text only labels that
   * error.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each view is cast and stored before the next lookup
    // overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.ProfilePicsGrid, "field 'ProfilePicsGrid'");
    target.ProfilePicsGrid = finder.castView(view, R.id.ProfilePicsGrid, "field 'ProfilePicsGrid'");
    view = finder.findRequiredView(source, R.id.PrimaryPic, "field 'PrimaryPic'");
    target.PrimaryPic = finder.castView(view, R.id.PrimaryPic, "field 'PrimaryPic'");
    view = finder.findRequiredView(source, R.id.UserAbout, "field 'UserAbout'");
    target.UserAbout = finder.castView(view, R.id.UserAbout, "field 'UserAbout'");
    view = finder.findRequiredView(source, R.id.Gender, "field 'Gender'");
    // The Gender id fills the GenderSpinner field; the error label names the id, not the field,
    // and the other spinners follow the same pattern.
    target.GenderSpinner = finder.castView(view, R.id.Gender, "field 'Gender'");
    view = finder.findRequiredView(source, R.id.SexualOrientation, "field 'SexualOrientation'");
    target.SexualOrientationSpinner = finder.castView(view, R.id.SexualOrientation, "field 'SexualOrientation'");
    view = finder.findRequiredView(source, R.id.Intent, "field 'Intent'");
    target.IntentSpinner = finder.castView(view, R.id.Intent, "field 'Intent'");
    view = finder.findRequiredView(source, R.id.RelationshipStatus, "field 'RelationshipStatus'");
    // The RelationshipStatus spinner and the tvRelationshipStatus text view are separate views
    // with separate ids, and both must be present in the layout.
    target.RelationshipStatus = finder.castView(view, R.id.RelationshipStatus, "field 'RelationshipStatus'");
    view = finder.findRequiredView(source, R.id.tvRelationshipStatus, "field 'tvRelationshipStatus'");
    target.tvRelationshipStatus = finder.castView(view, R.id.tvRelationshipStatus, "field 'tvRelationshipStatus'");
    view = finder.findRequiredView(source, R.id.HasKids, "field 'HasKids'");
    target.HasKidsSpinner = finder.castView(view, R.id.HasKids, "field 'HasKids'");
    view = finder.findRequiredView(source, R.id.Smokes, "field 'Smokes'");
    target.SmokesSpinner = finder.castView(view, R.id.Smokes, "field 'Smokes'");
    view = finder.findRequiredView(source, R.id.Drinks, "field 'Drinks'");
    target.DrinksSpinner = finder.castView(view, R.id.Drinks, "field 'Drinks'");
    view = finder.findRequiredView(source, R.id.BodyFrame, "field 'BodyFrame'");
    target.BodyFrameSpinner = finder.castView(view, R.id.BodyFrame, "field 'BodyFrame'");
    view = finder.findRequiredView(source, R.id.Education, "field 'Education'");
    target.EducationSpinner = finder.castView(view, R.id.Education, "field 'Education'");
    view = finder.findRequiredView(source, R.id.Profession, "field 'Profession'");
    target.ProfessionSpinner = finder.castView(view, R.id.Profession, "field 'Profession'");
    view = finder.findRequiredView(source, R.id.Religion, "field 'Religion'");
    target.ReligionSpinner = finder.castView(view, R.id.Religion, "field 'Religion'");
    view = finder.findRequiredView(source, R.id.Ethnicity, "field 'Ethnicity'");
    target.EthnicitySpinner = finder.castView(view, R.id.Ethnicity, "field 'Ethnicity'");
    view = finder.findRequiredView(source, R.id.btnSaveProfile, "field 'btnSaveProfile'");
    target.btnSaveProfile = finder.castView(view, R.id.btnSaveProfile, "field 'btnSaveProfile'");
    view = finder.findRequiredView(source, R.id.Weight, "field 'Weight'");
    target.Weight = finder.castView(view, R.id.Weight, "field 'Weight'");
    view = finder.findRequiredView(source, R.id.Height, "field 'Height'");
    target.Height = finder.castView(view, R.id.Height, "field 'Height'");
  }

  /**
   * Drops every reference bind set, in the same field order, so the fragment no longer holds its
   * old views; any field read after this is null.
   */
  @Override public void unbind(T target) {
    target.ProfilePicsGrid = null;
    target.PrimaryPic = null;
    target.UserAbout = null;
    target.GenderSpinner = null;
    target.SexualOrientationSpinner = null;
    target.IntentSpinner = null;
    target.RelationshipStatus = null;
    target.tvRelationshipStatus = null;
    target.HasKidsSpinner = null;
    target.SmokesSpinner = null;
    target.DrinksSpinner = null;
    target.BodyFrameSpinner = null;
    target.EducationSpinner = null;
    target.ProfessionSpinner = null;
    target.ReligionSpinner = null;
    target.EthnicitySpinner = null;
    target.btnSaveProfile = null;
    target.Weight = null;
    target.Height = null;
  }
}
