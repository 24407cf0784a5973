/*
 * Declares one no-argument callback, OnSearchPreferencesChanged, for implementers to handle.
 */
package com.dralador.mobile.android.search;

public interface SearchPreferencesChanged {
    public void OnSearchPreferencesChanged();
}
