/*
 * Shows a four-page intro pager with dot indicators and runs a Facebook sign-in that ends in
 * registration with the app's auth service. On a successful login, the access token and profile
 * trackers start. The token tracker's change callback then either asks again for missing
 * permissions or sends the token and the last known coordinates to GetRegistrationToken. The
 * response subscriber stores the bearer token. It then either saves the profile and creates a
 * device account, or opens phone-number entry, whose OK result (request code 2) is passed back to
 * the caller. Location fixes arrive through the FusedLocationService callback, and all Rx calls
 * share one CompositeSubscription that onDestroy unsubscribes.
 */
package com.dralador.mobile.android.guide;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.auth.EnterPhoneNumberActivity;
import com.dralador.mobile.android.auth.IAuthService;
import com.dralador.mobile.android.auth.Util;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.Models;
import com.dralador.mobile.android.common.RestErrorHandler;
import com.dralador.mobile.android.common.RxUtils;
import com.dralador.mobile.android.common.geo.FusedLocationService;
import com.dralador.mobile.android.common.geo.LocationManager;
import com.dralador.mobile.android.fonts.FontAwesomeTextView;
import com.dralador.mobile.android.search.SearchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppIntroActivity extends Activity {

    TextView tvNoPost;
    FontAwesomeTextView tvPrivacyInfo;

    // app preferences
    private AppPreferences AppPrefs;
    private AccountManager AccountManager;

    private  ViewGroup viewPics ;
    private  ViewPager viewPager;
    private  ViewGroup viewPoints;
    private  ImageView imageView;
    /**
     * One indicator dot per guide page, with the same index as the pager position; it is sized in
     * onCreate to match pageViews and handed to GuidePageChangeListener.
     */
    private  ImageView[] imageViews;
    private ArrayList<View> pageViews;

    /**
     * Written by the location callback and, if still null when registration starts, filled from
     * FusedLocationService.getLocation(); if neither gives a fix, coordinates 0,0 are sent.
     */
    Location LastKnownLocation;
    ProgressDialog mProgress;

    // Facebook login
    CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker mProfileTracker;

    /**
     * This field has the same name as its class. In expressions such as
     * FusedLocationService.getLocation(), Java resolves the name to this field, because a variable
     * takes precedence over a type.
     */
    FusedLocationService FusedLocationService;
    /**
     * onCreate passes this through RxUtils.getNewCompositeSubIfUnsubscribed before use, and
     * onDestroy unsubscribes it, which cancels any registration call still in flight.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the phone-number screen started from onNext, and only its OK result
        // closes this screen, forwarding its data. Every other result, including Facebook login
        // results, goes to callbackManager so that the registered FacebookCallback fires.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for the required permissions when there is no token or all of them are already granted.
     * When some are missing, it asks again only for the permissions the token lists as declined.
     */
    public void btnClick(View view) {
         final AccessToken fb_token = AccessToken.getCurrentAccessToken();
        if (fb_token == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, App.AppSettings.RequiredFBPermissions);
        } else {
            if(!fb_token.getPermissions().containsAll(App.AppSettings.RequiredFBPermissions))
                LoginManager.getInstance().logInWithReadPermissions(
                        this,
                        AccessToken.getCurrentAccessToken().getDeclinedPermissions());
            else
                LoginManager.getInstance().logInWithReadPermissions(this, App.AppSettings.RequiredFBPermissions);
        }
    }

    /**
     * Shows the privacy info layout in a dialog whose only button dismisses it; both privacy text
     * views open it.
     */
    public void ShowPrivacyDialog(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.dialog_privacy_info, null))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCompositeSubscription = RxUtils.getNewCompositeSubIfUnsubscribed(mCompositeSubscription);

        // requestFeature must run before setContentView below, otherwise Android throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();

        pageViews  = new ArrayList<View>();
        pageViews.add(inflater.inflate(R.layout.guide01, null));
        pageViews.add(inflater.inflate(R.layout.guide02, null));
        pageViews.add(inflater.inflate(R.layout.guide03, null));
        pageViews.add(inflater.inflate(R.layout.guide04, null));
        // One dot slot per page, so four here.
        imageViews = new ImageView[pageViews.size()];

        viewPics = (ViewGroup)inflater.inflate(R.layout.guide_pager, null);
        viewPoints = (ViewGroup)viewPics.findViewById(R.id.viewGroup);
        viewPager = (ViewPager)viewPics.findViewById(R.id.guidePages);
        for (int i=0; i<pageViews.size(); i++) {
            imageView = new ImageView(this);
            // LayoutParams take raw pixels, so each dot is 30x30 px with a 10 px right margin,
            // regardless of screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(30, 30);
            lp.setMargins(0, 0, 10,0);
            imageView.setLayoutParams(lp);
            imageViews[i] = imageView;

            // The first dot is filled to mark page 0 as the current page; the rest are outlines.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.circle_grey);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.circle_grey_outline);
            }
            viewPoints.addView(imageViews[i]);
        }


        FusedLocationService = new FusedLocationService(this, new LocationManager() {
            @Override
            public void onLocationUpdated(Location Location) {
                LastKnownLocation = Location;
            }
        });

        // The findViewById lookups for tvPrivacyInfo and tvNoPost below depend on this content
        // view being set first; before this call they would return null.
        setContentView(viewPics);

        callbackManager = CallbackManager.Factory.create();
        // The trackers used in onSuccess are created further down, which works because onSuccess
        // only runs after a login result arrives, well after onCreate has returned.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Registration itself happens in the token tracker's change callback, not
                        // here. Cancel and error leave the screen as it is.
                        accessTokenTracker.startTracking();
                        mProfileTracker.startTracking();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // Reacts to nothing; it is only started on login success and stopped in onDestroy,
        // alongside the token tracker.
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, final AccessToken currentAccessToken) {
                // Begin registration Process
                if(currentAccessToken != null)
                {
                    final Set<String> CurrentGrantedPermissions = currentAccessToken.getPermissions();
                    // If any required permission is missing, the user is offered a retry instead
                    // of registration.
                    if (!CurrentGrantedPermissions.containsAll(App.AppSettings.RequiredFBPermissions)) {
                        // A dialog is shown only while the activity is not finishing; otherwise
                        // the message falls back to toasts.
                        if(!isFinishing()) {
                            DialogUtil.decisionAlert(AppIntroActivity.this,
                                    null,
                                    getResources().getString(R.string.InsufficientFBPermissions),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Starts from the declined permissions and appends
                                            // required ones that are neither granted nor already
                                            // listed, so nothing appears twice. Example: required
                                            // {A, B, C}, granted {A} and declined {B} give [B, C].
                                            List<String> PendingPermissions =
                                                    new ArrayList<>(AccessToken.getCurrentAccessToken().getDeclinedPermissions());
                                            for (String RequiredPermission : App.AppSettings.RequiredFBPermissions) {
                                                if (!CurrentGrantedPermissions.contains(RequiredPermission) &&
                                                        !PendingPermissions.contains(RequiredPermission)) {
                                                    PendingPermissions.add(RequiredPermission);
                                                }
                                            }
                                            LoginManager.getInstance().logInWithReadPermissions(
                                                    AppIntroActivity.this,
                                                    PendingPermissions);
                                        }
                                    },
                                    getResources().getString(R.string.dialog_btn_try_again),
                                    getResources().getString(R.string.dialog_btn_cancel));
                        }
                        else{
                            Toast.makeText(AppIntroActivity.this,getString(R.string.InsufficientFBPermissions),Toast.LENGTH_LONG).show();
                            Toast.makeText(AppIntroActivity.this,getString(R.string.InsufficientFBPermissions),Toast.LENGTH_LONG).show();
                            Toast.makeText(AppIntroActivity.this,getString(R.string.InsufficientFBPermissions),Toast.LENGTH_LONG).show();
                        }
                    }
                    else {

                        // Defaults of 0,0 are sent when no location fix is available.
                        double Lat = 0.0d;
                        double Lng = 0.0d;

                        if(LastKnownLocation == null) {
                            // Falls back to the service's own location when no callback has
                            // delivered a fix yet.
                            LastKnownLocation = FusedLocationService.getLocation();
                        }
                        if (FusedLocationService != null && LastKnownLocation != null) {
                            Lat = LastKnownLocation.getLatitude();
                            Lng = LastKnownLocation.getLongitude();
                        }

                        // A failure to show the progress dialog is swallowed, so registration
                        // still proceeds and mProgress may stay unset.
                        try {
                            mProgress = DialogUtil.showProgress(
                                    AppIntroActivity.this,
                                    null,
                                    getResources().getString(R.string.processing));
                        } catch (Exception e) {
                            // the progress dialog is optional; continue without it
                        }

                        IAuthService RegistrationService = Api.getService(IAuthService.class);

                        // The network call runs on the io scheduler and its results are delivered
                        // on the main thread, because the subscriber shows toasts and starts
                        // activities. Adding it to the composite lets onDestroy cancel it.
                        mCompositeSubscription.add(
                                RegistrationService.GetRegistrationToken(
                                        currentAccessToken.getToken(),
                                        Lat,
                                        Lng,
                                        1)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(GetRegistrationSubscriber())
                        );
                    }
                }

            }
        };

        tvPrivacyInfo = (FontAwesomeTextView)findViewById(R.id.tvPrivacyInfo);
        tvPrivacyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPrivacyDialog(view);
            }
        });

        tvNoPost=(TextView)findViewById(R.id.tvNoPost);
        tvNoPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPrivacyDialog(view);
            }
        });

        viewPager.setAdapter(new GuidePageAdapter(pageViews,this));
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(imageViews));

        AppPrefs = new AppPreferences(getApplicationContext());
        AccountManager = android.accounts.AccountManager.get(getBaseContext());
    }

    @Override
    protected void onPause() {
        // Pauses location updates while the screen is not in the foreground.
        super.onPause();
        FusedLocationService.Pause();
    }

    @Override
    protected void onStop() {
        FusedLocationService.Stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing drops any pending registration result. Stopping both trackers ends their
        // callbacks once the activity is gone.
        super.onDestroy();

        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);

        mProfileTracker.stopTracking();
        accessTokenTracker.stopTracking();

    }

    /**
     * A new subscriber is built for each registration request. Every outcome closes the progress
     * dialog, and only onNext can finish the screen or open phone entry.
     */
    private Subscriber<Models.ApiResponse<Models.AuthTokenResponse, Object>> GetRegistrationSubscriber() {

        return new Subscriber<Models.ApiResponse<Models.AuthTokenResponse, Object>>() {
            @Override
            public void onCompleted() {
                // Dismiss errors are ignored, since the progress dialog may never have been shown.
                try {
                    DialogUtil.dismissProgress(mProgress);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    DialogUtil.dismissProgress(mProgress);
                } catch (Exception e2) {
                }
                // Retrofit failures go to the shared REST error handler; any other error shows its
                // message as a toast.
                if (e instanceof RetrofitError) {
                    RestErrorHandler.HandleError((RetrofitError) e, AppIntroActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(Models.ApiResponse<Models.AuthTokenResponse, Object> res) {
                // Unpack the response and save user and token details.
                Models.AuthTokenResponse AuthTokenResponse = res.Data;

                // get user claims from token
                com.dralador.mobile.android.auth.Models.jwt Jwt = Util.GetJwtClaims(AuthTokenResponse.Token);

                // check auth response and save token, then return results
                if (Jwt != null) {
                    // The bearer token is stored globally before the scope check, so it is set on
                    // both branches. A token without parsable claims changes nothing and leaves
                    // this screen open.
                    App.AppSettings.BearerToken = AuthTokenResponse.Token;
                    // Only a token carrying the verified scope completes login here. Otherwise the
                    // phone-number screen opens with request code 2, and its OK result is handled
                    // in onActivityResult.
                    if (Arrays.asList(Jwt.scope).contains("http://www.dralador.com/scopes/verified")) {
                        AppPrefs.saveUserProfile(AuthTokenResponse.Profile);

                        SearchUtil.SetupDefaultSearchParams(getBaseContext(), AuthTokenResponse.Profile);

                        finishLogin(AuthTokenResponse.Token);
                    } else {
                        Intent intent = new Intent(AppIntroActivity.this, EnterPhoneNumberActivity.class);
                        startActivityForResult(intent, 2);
                    }
                }
            }
        };
    }


    private void finishLogin(String Token) {

        // The same account name and type are used on every login.
        final Account account = new Account("dralaDor", "com.dralador.mobile.android");

        String accountPassword = null;
        String authtoken = Token;
        String authtokenType = "Bearer Token";

        // Creating the account on the device and setting the auth token we got
        AccountManager.addAccountExplicitly(account, accountPassword, null);
        // addAccountExplicitly's boolean result is not checked, so the token is stored under the
        // "Bearer Token" type even when the account already existed.
        AccountManager.setAuthToken(account, authtokenType, authtoken);

        // RESULT_OK is returned without data, unlike the phone-entry path, which forwards that
        // activity's data.
        setResult(RESULT_OK, null);
        finish();
    }

}
