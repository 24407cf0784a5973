/*
 * Collects a phone number, posts it to the verify endpoint on an I/O thread and handles the reply
 * on the main thread. If the reply's token carries the verified scope, it becomes the session
 * token, its profile is saved and default search parameters are set up. finishLogin then stores
 * the device account with the token and returns RESULT_OK. A progress dialog shows from submit
 * until the call completes or fails. onDestroy unsubscribes the pending call and dismisses the
 * dialog.
 */
package com.dralador.mobile.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.Models;
import com.dralador.mobile.android.common.RestErrorHandler;
import com.dralador.mobile.android.common.RxUtils;
import com.dralador.mobile.android.search.SearchUtil;

import java.util.Arrays;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Phone verification for a user whose token lacks the verified scope. The server answers the
 * number with a verified token; then the login ends as AppIntroActivity's verified path does and
 * RESULT_OK goes back to it.
 */
public class EnterPhoneNumberActivity extends Activity {

    EditText txtPhoneNumber;
    Button btnVerifyPhone;
    ProgressDialog mProgress;
    /**
     * Holds the in-flight request so onDestroy can cancel it. onCreate passes it through RxUtils
     * before any request is added.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone_number);
        setTitle(R.string.title_phone_number);
        mCompositeSubscription = RxUtils.getNewCompositeSubIfUnsubscribed(mCompositeSubscription);

        txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
        btnVerifyPhone = (Button) findViewById(R.id.btnVerifyPhone);
        btnVerifyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyPhoneNumber();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
        DialogUtil.dismissProgress(mProgress);
    }

    private void VerifyPhoneNumber() {
        String PhoneNumber = txtPhoneNumber.getText().toString().trim();
        // Only emptiness after trimming is checked here, and the format is left to the server. An
        // empty field gets an inline error, and neither a dialog nor a request follows.
        if (PhoneNumber.length() == 0) {
            txtPhoneNumber.setError(getString(R.string.error_phone_empty));
            return;
        }
        mProgress = DialogUtil.showProgress(this, null, getResources().getString(R.string.processing));
        // Sent with the unverified bearer token that AppIntroActivity set.
        mCompositeSubscription.add(
                Api.getService(IAuthService.class).VerifyPhoneNumber(PhoneNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(VerifyPhoneNumberSubscriber())
        );
    }

    private Subscriber<Models.ApiResponse<Models.AuthTokenResponse, Object>> VerifyPhoneNumberSubscriber() {
        return new Subscriber<Models.ApiResponse<Models.AuthTokenResponse, Object>>() {
            @Override
            public void onCompleted() {
                // Runs after onNext, so the dialog closes whether or not the token was accepted.
                DialogUtil.dismissProgress(mProgress);
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.dismissProgress(mProgress);
                // Retrofit errors go to the shared handler with this activity as context. Any
                // other error shows its message as a long toast.
                if (e instanceof RetrofitError) {
                    RestErrorHandler.HandleError((RetrofitError) e, EnterPhoneNumberActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(Models.ApiResponse<Models.AuthTokenResponse, Object> res) {
                // The token and profile arrive in the Data member of the reply.
                Models.AuthTokenResponse AuthTokenResponse = res.Data;
                // GetJwtClaims returns null for an unreadable token. In that case, as with a token
                // lacking the verified scope, nothing further happens and the screen stays open
                // for another try.
                com.dralador.mobile.android.auth.Models.jwt Jwt = Util.GetJwtClaims(AuthTokenResponse.Token);
                // As in AppIntroActivity: only a token with the verified scope completes the login.
                if (Jwt != null && Arrays.asList(Jwt.scope).contains("http://www.dralador.com/scopes/verified")) {
                    // Set first so that later requests in this process carry the verified token.
                    App.AppSettings.BearerToken = AuthTokenResponse.Token;
                    // The profile is stored before the search defaults, which are built from it on
                    // the next line.
                    new AppPreferences(getApplicationContext()).saveUserProfile(AuthTokenResponse.Profile);
                    SearchUtil.SetupDefaultSearchParams(getBaseContext(), AuthTokenResponse.Profile);
                    finishLogin(AuthTokenResponse.Token);
                }
            }
        };
    }

    // The device account and its token, as AppIntroActivity.finishLogin makes them.
    private void finishLogin(String Token) {
        AccountManager Manager = AccountManager.get(getBaseContext());
        // The fixed name and type give the same account AppIntroActivity creates, and the type is
        // the one MainActivity looks up. If the account already exists, addAccountExplicitly
        // returns false and the token below is still set.
        Account account = new Account("dralaDor", "com.dralador.mobile.android");
        Manager.addAccountExplicitly(account, null, null);
        // The token type must match the one peekAuthToken uses in MainActivity.Start and
        // Util.GetUserId.
        Manager.setAuthToken(account, "Bearer Token", Token);
        // RESULT_OK tells the caller that the account and token are in place.
        setResult(RESULT_OK);
        finish();
    }
}
