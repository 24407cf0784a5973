/*
 * Connects the five view fields of a LocationSearchFragment to views found by id in a source, and
 * clears them again. bind looks up each id with findRequiredView and then casts the view to the
 * field's type. unbind sets the same five fields back to null, so the target keeps no view
 * references after it runs.
 */
package com.dralador.mobile.android.search;

import android.view.View;

import butterknife.ButterKnife;

import com.dralador.mobile.android.R;

public class LocationSearchFragment$$ViewBinder<T extends com.dralador.mobile.android.search.LocationSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each find and cast pair passes a field description, so an error about a missing or mistyped
    // view names the field.
    view = finder.findRequiredView(source, R.id.btnAddCity, "field 'btnAddCity'");
    target.btnAddCity = finder.castView(view, R.id.btnAddCity, "field 'btnAddCity'");
    view = finder.findRequiredView(source, R.id.btnAddCountry, "field 'btnAddCountry'");
    target.btnAddCountry = finder.castView(view, R.id.btnAddCountry, "field 'btnAddCountry'");
    view = finder.findRequiredView(source, R.id.btnAddNearbycurrentLocation, "field 'btnAddNearbycurrentLocation'");
    target.btnAddNearbycurrentLocation = finder.castView(view, R.id.btnAddNearbycurrentLocation, "field 'btnAddNearbycurrentLocation'");
    view = finder.findRequiredView(source, R.id.FloatingActionMenu, "field 'FloatingActionMenu'");
    target.FloatingActionMenu = finder.castView(view, R.id.FloatingActionMenu, "field 'FloatingActionMenu'");
    view = finder.findRequiredView(source, R.id.lvPlaces, "field 'lvPlaces'");
    target.lvPlaces = finder.castView(view, R.id.lvPlaces, "field 'lvPlaces'");
  }

  @Override public void unbind(T target) {
    target.btnAddCity = null;
    target.btnAddCountry = null;
    target.btnAddNearbycurrentLocation = null;
    target.FloatingActionMenu = null;
    target.lvPlaces = null;
  }
}
