/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter (play-services-places,
 * not served): the type of PlaceAutocompleteAdapter's filter argument, which the app passes as
 * null. The stub server's place search has no filters, so it has no members.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
