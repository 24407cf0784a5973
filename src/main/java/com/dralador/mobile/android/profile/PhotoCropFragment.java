/*
 * Shows a photo in a crop view with a fixed aspect ratio and lets the user save or cancel the
 * selection. The photo is loaded from a URL with an access token appended as a query parameter.
 * Saving requires at least 720 on each side of the selection, then posts the URL, token and crop
 * rectangle to the profile service on an IO thread and handles the result on the main thread.
 * Success stores the returned profile and pops back through the albums entry; cancel or a failed
 * load pops only this fragment.
 */
package com.dralador.mobile.android.profile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.ImageUtil;
import com.dralador.mobile.android.common.Models.ApiResponse;
import com.dralador.mobile.android.common.RestErrorHandler;
import com.dralador.mobile.android.common.RxUtils;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PhotoCropFragment extends Fragment {

    @Bind(R.id.CropImageView)
    CropImageView mCropImageView;

    @Bind(R.id.btnSaveCrop)
    Button btnSaveCrop;

    @Bind(R.id.btnCancelCrop)
    Button btnCancelCrop;

    @Override
    public void onDestroyView() {
        // Unsubscribing here drops any pending photo post, so its callbacks don't run after the
        // views are gone.
        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
        super.onDestroyView();
    }

    /**
     * Holds every request started from this fragment; onCreateView replaces it once it has been
     * unsubscribed.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Shared by the image-load listener and the request subscriber; each closing callback
     * dismisses whichever dialog was last stored here.
     */
    ProgressDialog mProgress;
    private Tracker mTracker;
    private AppPreferences AppPrefs;

    /**
     * Sent unchanged to the server, while the image loader gets a URL combining both.
     */
    String PhotoURL;
    String FBAccessToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // An unsubscribed CompositeSubscription immediately unsubscribes anything added to it, so
        // a recreated view needs a fresh one.
        mCompositeSubscription = RxUtils.getNewCompositeSubIfUnsubscribed(mCompositeSubscription);

        View view = inflater.inflate(R.layout.fragment_photo_crop, container, false);
        ButterKnife.bind(this, view);

        AppPrefs = new AppPreferences(this.getActivity().getApplicationContext());
        setHasOptionsMenu(true);

        PhotoURL = getArguments().getString("PhotoURL");
        FBAccessToken = getArguments().getString("FBAccessToken");

        // A photo URL with no query becomes URL?access_token=<token>; an existing query keeps its
        // parameters and gains this one.
        Uri FBPhotoUri = Uri.parse(PhotoURL).buildUpon()
                .appendQueryParameter("access_token", FBAccessToken)
                .build();

        ImageLoadingListener _imageListener =  new ImageLoadingListener() {
            @Override public void onLoadingStarted(String imageUri, View view) {
                mProgress = DialogUtil.showProgress(getActivity(), null, getResources().getString(R.string.processing));              }
            @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DialogUtil.dismissProgress(mProgress);
                DialogUtil.messageAlert(getActivity(), "", getActivity().getResources().getString(R.string.error_load_photo));
                // A photo that fails to load leaves nothing to crop, so the fragment removes
                // itself.
                getFragmentManager().popBackStack();
            }
            @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mCropImageView.setImageBitmap(loadedImage);
                mCropImageView.setFixedAspectRatio(true);
                DialogUtil.dismissProgress(mProgress);
            }
            @Override public void onLoadingCancelled(String imageUri, View view) {
                DialogUtil.dismissProgress(mProgress);
            }
        };

        ImageUtil.loadImage(FBPhotoUri.toString(), _imageListener);


        btnSaveCrop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    RectF CroppedArea = mCropImageView.getActualCropRect();
                    // A 900 by 700 selection has height 700 < 720 and is rejected with a message,
                    // while 720 by 720 passes.
                    if ((CroppedArea.bottom - CroppedArea.top) < 720 || (CroppedArea.right - CroppedArea.left) < 720) {
                        DialogUtil.messageAlert(getActivity(),
                                "",
                                getActivity().getResources().getString(R.string.error_selection_small));
                    } else {
                        IProfileService ProfileService = Api.getService(IProfileService.class);//REST API services accessor
                        // Coordinates are truncated to int, so 100.9 is sent as 100.
                        mCompositeSubscription.add(
                                ProfileService.PostFBPhoto(PhotoURL, FBAccessToken,
                                        (int)CroppedArea.left,
                                        (int)CroppedArea.top,
                                        (int)CroppedArea.right,
                                        (int)CroppedArea.bottom)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(PostFBPhotoSubscriber())
                        );
                        // The dialog opens after subscribing; because results are posted to the
                        // main thread, the subscriber's dismiss runs after this assignment.
                        mProgress = DialogUtil.showProgress(getActivity(), null, getResources().getString(R.string.processing));
                    }
                }
                catch (NullPointerException ex)
                {
                    // Any NullPointerException while reading the crop area or starting the request
                    // ends in this generic crop error.
                    DialogUtil.messageAlert(getActivity(),
                            "",
                            getActivity().getResources().getString(R.string.error_crop_photo));
                }
            }
        });

        btnCancelCrop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        return view;
    }

    /**
     * Builds a new subscriber for each save. Both completion and error close the progress dialog.
     * A RetrofitError goes to the shared REST error handler; any other error shows its message in
     * a toast.
     */
    private Subscriber<ApiResponse<Models.UserProfile, Object>> PostFBPhotoSubscriber() {
        return new Subscriber<ApiResponse<Models.UserProfile, Object>>() {
            @Override
            public void onCompleted() {
                DialogUtil.dismissProgress(mProgress);
            }
            @Override
            public void onError(Throwable e) {
                DialogUtil.dismissProgress(mProgress);
                if ( e instanceof RetrofitError ){
                    RestErrorHandler.HandleError((RetrofitError) e, getActivity());
                }
                else {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onNext(ApiResponse<Models.UserProfile, Object> res) {
                // The stored user profile is replaced with the data from the server's response.
                AppPrefs.saveUserProfile(res.Data);
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_photo_imported), Toast.LENGTH_LONG).show();

                //This will pop the albums entry too
                getFragmentManager().popBackStack(getResources().getString(R.string.title_facebook_albums), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        };
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated and then cleared, so this screen shows no menu items, only the
        // action bar title.
        inflater.inflate(R.menu.menu_myprofile, menu);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.title_crop_photo));

        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume(){
        super.onResume();
        App application = (App) this.getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // Tracking is skipped when the application has no tracker; otherwise each resume sends a
        // screen view under the class's simple name.
        if (mTracker != null) {
            mTracker.setScreenName(getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

}
