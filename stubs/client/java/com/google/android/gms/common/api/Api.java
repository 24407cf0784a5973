/*
 * Stand-in for com.google.android.gms.common.api.Api (play-services-base, left off the class path
 * with GoogleApiClient). Only a token handed to GoogleApiClient.Builder.addApi, such as
 * Places.GEO_DATA_API.
 */
package com.google.android.gms.common.api;

public final class Api {
}
