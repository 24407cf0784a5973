/*
 * Declares the profile endpoints of the app's REST API for Retrofit, which turns each annotated
 * method into an HTTP call. Methods that return an Observable make their request when subscribed
 * and emit a typed ApiResponse. Void methods take a Callback instead and receive an untyped
 * ApiResponse asynchronously. @Body models are serialized as the request body, and @Query
 * arguments are appended to the URL.
 */
package com.dralador.mobile.android.profile;

import com.dralador.mobile.android.common.Models.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface IProfileService
{
    @GET("/profiles/me")
    Observable<ApiResponse<Models.UserProfile, Object>> GetMyProfile();

    @POST("/profiles/me")
    Observable<ApiResponse<Models.UserProfile, Object>> SaveProfile(@Body Models.UserProfile Model);

    @POST("/profiles/search")
    Observable<ApiResponse<List<Models.UserProfile>, Object>> SearchProfiles(@Body Models.SearchPreferences SearchPreferences);

    /**
     * Sends the coordinates as query parameters, and the outcome arrives only through the
     * callback.
     */
    @POST("/profiles/CurrentLocation")
    void PostCurrentLocation(@Query("Lat") double Lat, @Query("Lng") double Lng, Callback<ApiResponse> call);

    @DELETE("/profiles/photos")
    Observable<ApiResponse<Models.UserProfile, Object>> DeleteProfilePhotos(@Query("PhotoIds") String PhotoIds);

    /**
     * Both photos are identified by id, and the response carries the resulting profile.
     */
    @POST("/profiles/swapphotoorder")
    Observable<ApiResponse<Models.UserProfile, Object>> SwapPhotoOrder(@Query("PhotoId1") long PhotoId1, @Query("PhotoId2") long PhotoId2);

    @POST("/profiles/updaterelationshipstatus")
    Observable<ApiResponse<Models.UserProfile, Object>> UpdateRelationshipStatus(@Query("FBToken") String AccessToken);

    /**
     * Sends the photo URL, the Facebook token and the crop rectangle from (StartX, StartY) to
     * (EndX, EndY), all as query parameters; the response carries the updated profile.
     */
    @POST("/profiles/fbphoto")
    Observable<ApiResponse<Models.UserProfile, Object>> PostFBPhoto(@Query("URL") String URL, @Query("FBAccessToken") String AccessToken,
                                                                      @Query("StartX") int StartX, @Query("StartY") int StartY, @Query("EndX") int EndX, @Query("EndY") int EndY);

    @POST("/profiles/devicespec")
    void PostDeviceSpec(@Query("DeviceSpec") String DeviceSpec, Callback<ApiResponse> call);

    @POST("/profiles/gcmtoken")
    void PostGCMToken(@Query("Token") String Token, Callback<ApiResponse> call);

    @GET("/profiles/profile")
    Observable<ApiResponse<Models.UserProfile, Object>> GetUserProfile(@Query("UserId") Long UserId);

    @GET("/profiles/pendingnewcontactsrequests")
    Observable<ApiResponse<Models.PendingRequestsDTO, Object>> GetPendingNewContactsRequests();

    @POST("/profiles/blockcontact")
    Observable<ApiResponse<ArrayList<Long>, Object>> BlockContact(@Query("ContactToBlock") long ItemId);

    /**
     * Deletes the caller's own profile; its payload type is left untyped as Object.
     */
    @DELETE("/profiles/me")
    Observable<ApiResponse<Object, Object>> DeleteMe();

    @POST("/profiles/referrer")
    void PostReferrer(@Query("Referrer") String Referrer, Callback<ApiResponse> Callback);

    @GET("/profiles/playstorereferralurl")
    Observable<ApiResponse<String, Object>> GetPlayStoreReferralUrl();
}
