package com.dralador.mobile.android.auth;

import com.dralador.mobile.android.common.Models.ApiResponse;
import com.dralador.mobile.android.common.Models.AuthTokenResponse;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 * Retrofit service for registration and phone verification.
 */
public interface IAuthService
{
    @GET("/auth/registrationtoken")
    Observable<ApiResponse<AuthTokenResponse, Object>> GetRegistrationToken(@Query("FBToken") String FBToken, @Query("Lat") double Lat,
                                                                            @Query("Lng") double Lng, @Query("ClientType") int ClientType);

    /**
     * Sent with the unverified bearer token; answers with a verified token and the profile.
     */
    @POST("/auth/verifyphone")
    Observable<ApiResponse<AuthTokenResponse, Object>> VerifyPhoneNumber(@Query("PhoneNumber") String PhoneNumber);
}
