/*
 * Settings screen with two new-message notification toggles backed by app preferences, a logout
 * button and a delete-account menu item. On view creation the toggles are filled from the stored
 * settings, and each click writes both states back. Logout asks for confirmation, removes the
 * app's account through AccountManager and closes the screens from the removal callback. Delete
 * sends a server request off the main thread. On success it wipes local data, sets AccountDeleted
 * and shows a dialog whose OK runs that same logout, which then also clears the app's data.
 * Requests live in a composite subscription that is unsubscribed when the view is destroyed.
 */
package com.dralador.mobile.android.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.Models.ApiResponse;
import com.dralador.mobile.android.common.RestErrorHandler;
import com.dralador.mobile.android.common.RxUtils;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SettingsFragment extends Fragment {
    /**
     * Created in onCreateView before PopulateFrom, which reads through it; SaveSettings also
     * depends on that order.
     */
    private AppPreferences AppPrefs;

    /**
     * Shown by DeleteAccount and dismissed by the delete subscriber or by onDestroyView.
     */
    ProgressDialog mProgress;
    @Bind(R.id.chkNewMsgPlaySound) CheckedTextView chkNewMsgPlaySound;
    @Bind(R.id.chkNewMsgVibrate) CheckedTextView chkNewMsgVibrate;
    @Bind(R.id.btnLogout)
    Button btnLogout;
    /**
     * Assigned at the end of onCreateView; DeleteAccount reaches it only through the options menu,
     * after the view exists.
     */
    IProfileService ProfileService;

    /**
     * An unsubscribed RxJava CompositeSubscription immediately unsubscribes anything added later.
     * onDestroyView unsubscribes this one, so onCreateView obtains it again through RxUtils before
     * any request is added.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Set once the server has deleted the account: the logout then clears the app's data as well.
     */
    private boolean AccountDeleted = false;

    public SettingsFragment() {
    }

    public void onDestroyView() {
        // Cancels a pending delete request so its subscriber no longer touches this fragment once
        // the view is gone.
        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
        // Any exception from dismissing the progress dialog is ignored so that super.onDestroyView
        // still runs.
        try {
            DialogUtil.dismissProgress(mProgress);
        } catch (Exception e) {
        }
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Runs SettingsFragment$$ViewBinder.bind; it must come before PopulateFrom and the
        // listener setup, which use the bound fields.
        ButterKnife.bind(this,view);
        mCompositeSubscription = RxUtils.getNewCompositeSubIfUnsubscribed(mCompositeSubscription);

        setHasOptionsMenu(true);

        AppPrefs = new AppPreferences(getActivity().getApplicationContext());

        setHasOptionsMenu(true);

        // Only ever sets boxes to checked, so a false setting leaves whatever state the layout
        // declares.
        PopulateFrom();

        chkNewMsgPlaySound.setOnClickListener(NotificationOnclickListener);
        chkNewMsgVibrate.setOnClickListener(NotificationOnclickListener);
        btnLogout.setOnClickListener(btnLogout_Click);

        ProfileService = Api.getService(IProfileService.class);
        return view;
    }

    /**
     * Only the dialog's positive button runs Logout; the negative button just closes the dialog.
     */
    View.OnClickListener btnLogout_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new MaterialDialog.Builder(getActivity())
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Logout();
                        }
                    })
                    .content(R.string.dlg_logout)
                    .positiveText(R.string.btnLogout)
                    .negativeText(R.string.cancel)
                    .show();
        }
    };

    /**
     * Removes the app account, then closes the screens from the removal callback. Devices above
     * API 22 use the overload that takes an Activity and returns a Bundle. Older devices use the
     * overload that returns a Boolean. After an account deletion the callback on API 19 and up
     * then clears the app's data, which ends the process, so nothing may follow it.
     */
    private void Logout() {
        AccountManager mAccountManager = AccountManager.get(getActivity().getBaseContext());
        // The account to remove is identified by this name and type pair.
        Account account = new Account("dralaDor", "com.dralador.mobile.android");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // A null handler makes AccountManager run the callback on the main thread, where
            // finishing activities is allowed.
            mAccountManager.removeAccount(account, getActivity(), new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    // The future's result is never read, so the screens close whether or not the
                    // removal succeeded.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        getActivity().finishAffinity();
                    }
                    else
                    {
                        getActivity().finish();
                    }
                    if (AccountDeleted)
                        ((ActivityManager)getActivity().getSystemService(Activity.ACTIVITY_SERVICE)).clearApplicationUserData();
                }
            }, null);
        } else {
            // Pre-API-23 overload: same callback body, but clearApplicationUserData needs its own
            // API 19 check here.
            mAccountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> result) {
                    // finishAffinity (API 16+) also closes the activities below this one with the
                    // same affinity; older devices finish only this activity.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        getActivity().finishAffinity();
                    }
                    else
                    {
                        getActivity().finish();
                    }
                    if (AccountDeleted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        ((ActivityManager)getActivity().getSystemService(Activity.ACTIVITY_SERVICE)).clearApplicationUserData();
                }
            }, null);
            }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items contributed by the activity or other fragments, so only this
        // menu's items show. The cast below requires an AppCompatActivity host.
        menu.clear();
        inflater.inflate(R.menu.menu_account_settings, menu);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_settings);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete-account selections return true as soon as the confirmation dialog is shown, even
        // if the user later cancels. Every other id is left to super.
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.deleteAccount: {
                new MaterialDialog.Builder(getActivity())
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                DeleteAccount();
                            }
                        })
                        .title(R.string.dlg_title_delete_account)
                        .content(R.string.dlg_delete_account)
                        .positiveText(R.string.menu_delete_account)
                        .negativeText(R.string.cancel)
                        .show();
                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void DeleteAccount() {
        // The progress dialog appears before the request starts, and each subscriber callback
        // dismisses it.
        mProgress = DialogUtil.showProgress(getActivity(), null, getResources().getString(R.string.processing));

        // The request runs on the IO scheduler and is observed on the main thread because the
        // subscriber shows dialogs and toasts. Adding it to the composite lets onDestroyView
        // cancel it.
        mCompositeSubscription.add( ProfileService.DeleteMe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DeleteAccountSubscriber()));
    }

    /**
     * Toggles the clicked box first, then saves; SaveSettings reads both boxes, so one click
     * rewrites both flags.
     */
    View.OnClickListener NotificationOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CheckedTextView)v).toggle();

            SaveSettings();
        }
    };

    /**
     * Read-modify-write: loads the current Settings so its other fields are kept, then overwrites
     * only the two flags. Example: sound checked and vibrate unchecked saves
     * PlaySoundOnNewMessage=true and VibrateOnNewMessage=false.
     */
    private void SaveSettings() {
        com.dralador.mobile.android.common.Models.Settings appSet = AppPrefs.getSettings();
        appSet.VibrateOnNewMessage = chkNewMsgVibrate.isChecked();
        appSet.PlaySoundOnNewMessage = chkNewMsgPlaySound.isChecked();
        AppPrefs.saveSettings(appSet);
    }

    private void PopulateFrom()
    {
        com.dralador.mobile.android.common.Models.Settings AppSet = AppPrefs.getSettings();
        if(AppSet.PlaySoundOnNewMessage)
        {
            chkNewMsgPlaySound.setChecked(true);
        }

        if(AppSet.VibrateOnNewMessage)
        {
            chkNewMsgVibrate.setChecked(true);
        }
    }

    /**
     * A fresh Subscriber is built for each request, since an RxJava Subscriber that has been
     * unsubscribed cannot be reused.
     */
    private Subscriber<ApiResponse<Object, Object>> DeleteAccountSubscriber() {
        return new Subscriber<ApiResponse<Object, Object>>() {
            @Override
            public void onCompleted() {
                DialogUtil.dismissProgress(mProgress);
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.dismissProgress(mProgress);
                // Retrofit failures go to RestErrorHandler with the activity; any other error is
                // shown as a long toast of its message.
                if(e instanceof RetrofitError) {
                    RestErrorHandler.HandleError((RetrofitError) e, getActivity() );
                }
                else
                {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(ApiResponse<Object, Object> res) {
                // Runs only after the server accepts the delete. Local preferences, database
                // tables and application files are then wiped in that order. Clearing all of the
                // app's data (API 19 and up) ends the process, so it waits for the logout below.
                AppPrefs.DeleteAllPreferenceData();
                App.getDbHelper().DropAllTables(getActivity());
                new App();
                App.getInstance().clearApplicationData();
                // Set before the dialog, so the Logout that its OK button runs also clears the
                // app's data.
                AccountDeleted = true;
                // The dialog offers only an OK button, and Logout runs only when it is pressed.
                new MaterialDialog.Builder(getActivity())
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Logout();
                            }
                        })
                        .content(R.string.dlg_account_deleted)
                        .positiveText(R.string.dialog_btn_ok)
                        .show();

            }
        };
    }

    // -------------------------------------------------
    // Google Analytics
    // -------------------------------------------------
    private Tracker mTracker;


    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the application object to be App. A screen view named after this
        // class's simple name is sent on every resume, and none is sent when no tracker is
        // returned.
        App app = (App) getActivity().getApplication();
        mTracker = app.getDefaultTracker();
        if (mTracker != null) {
            mTracker.setScreenName(this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }}
