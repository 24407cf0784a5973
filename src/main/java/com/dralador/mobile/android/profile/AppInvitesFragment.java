/*
 * Lets the user share an app invite link through any app that takes plain text. A click first
 * reads a cached invite URL from AppPreferences. If one is set, the share chooser opens at once.
 * If not, the referral URL is fetched from the profile service, saved to preferences and then
 * shared. The request's subscription sits in a composite that is refreshed in onCreateView and
 * unsubscribed in onDestroyView. onResume fetches the analytics tracker that the click handler
 * logs to.
 */
package com.dralador.mobile.android.profile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.auth.Util;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.RestErrorHandler;
import com.dralador.mobile.android.common.RxUtils;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppInvitesFragment extends Fragment {
    @Bind(R.id.btnSendInvites)
    Button btnSendInvites;
    ProgressDialog mProgress;
    private AppPreferences AppPrefs;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private Tracker mTracker;
    private String EventTrackerClass;
    public AppInvitesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_invites, container, false);
        // onDestroyView unsubscribes this composite, and an unsubscribed CompositeSubscription
        // unsubscribes anything added to it later, so a view created again needs a usable
        // composite here.
        mCompositeSubscription = RxUtils.getNewCompositeSubIfUnsubscribed(mCompositeSubscription);
        AppPrefs = new AppPreferences(getActivity().getApplicationContext());
        // Must run before btnSendInvites is used on the next lines, since the field stays null
        // until bound.
        ButterKnife.bind(this, view);
        // Without this, onCreateOptionsMenu is never called for this fragment and the title is not
        // set.
        setHasOptionsMenu(true);
        btnSendInvites.setOnClickListener(btnSendInvites_Click);
        // Passed as the class label with each click event logged below.
        EventTrackerClass = getClass().getSimpleName();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels a referral request still in flight, so its callbacks do not run against a
        // fragment whose view is gone.
        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
        super.onDestroyView();
    }

    private View.OnClickListener btnSendInvites_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.dralador.mobile.android.common.Models.AppInvitesSettings appInvitesSettings = AppPrefs.getAppInvitesSettings();
            // A null URL and an empty URL both take the network branch. Only a cached non-empty
            // URL skips the request.
            if (appInvitesSettings.AppInviteUrl != null && !appInvitesSettings.AppInviteUrl.isEmpty()) {
                InitShare(appInvitesSettings.AppInviteUrl);
            } else {
                IProfileService ProfileService = Api.getService(IProfileService.class);
                // The call runs on an IO thread, and results come back on the main thread because
                // the subscriber shows toasts and starts an activity. Adding it to the composite
                // lets onDestroyView cancel it.
                mCompositeSubscription.add(ProfileService.GetPlayStoreReferralUrl()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(GetPlayStoreReferralUrlSubscriber()));
            }
            // Logged on every click, in both branches, before any request completes.
            com.dralador.mobile.android.common.Util.LogAnalyticsEvent(mTracker, EventTrackerClass, "btnSendInvites_Click", String.valueOf(Util.GetUserId(getActivity())), 1);
        }
    };

    /**
     * Builds a new subscriber for each request, because an RxJava Subscriber stays unsubscribed
     * once it has finished and cannot be reused.
     */
    private Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<String, Object>> GetPlayStoreReferralUrlSubscriber() {
        return new Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<String, Object>>() {
            @Override
            public void onCompleted() {
                DialogUtil.dismissProgress(mProgress);
            }

            @Override
            public void onError(Throwable e) {
                // Retrofit failures go to the shared REST error handler. Any other error shows its
                // message in a long toast.
                DialogUtil.dismissProgress(mProgress);

                if (e instanceof RetrofitError) {
                    RestErrorHandler.HandleError((RetrofitError) e, getActivity());

                } else
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(com.dralador.mobile.android.common.Models.ApiResponse<String, Object> res) {
                // Reads the settings again instead of reusing the click's copy, then stores
                // res.Data as the URL, so the next click takes the cached branch. If Data is null
                // or empty, the next click asks the server again.
                com.dralador.mobile.android.common.Models.AppInvitesSettings appInvitesSettings = AppPrefs.getAppInvitesSettings();
                appInvitesSettings.AppInviteUrl = res.Data;
                AppPrefs.saveAppInvitesSettings(appInvitesSettings);
                InitShare(appInvitesSettings.AppInviteUrl);
            }
        };
    }

    /**
     * Builds a plain-text ACTION_SEND intent with a subject and a body. Wrapping it in
     * createChooser makes the system show an app picker each time.
     */
    private void InitShare(String Url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.invite_title));


        // The URL is substituted into the format placeholder of the invite_message resource.
        share.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.invite_message), Url));

        startActivity(Intent.createChooser(share, getString(R.string.share_using)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item from the menu, so this screen shows only its title.
        menu.clear();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_app_invites);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Get tracker.
        App application = (App) getActivity().getApplication();
        // The tracker stays null until the first onResume. When getDefaultTracker returns null, no
        // screen view is sent.
        mTracker = application.getDefaultTracker();
        // Set screen name.
        if (mTracker != null) {
            mTracker.setScreenName(this.getClass().getSimpleName());

            // Send a screen view.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
