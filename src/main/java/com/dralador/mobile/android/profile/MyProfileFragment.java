/*
 * Shows a user profile and keeps it in step with the server. onCreateView binds the layout and
 * fills the views at once from the copy stored in AppPreferences. It then requests GetMyProfile on
 * an io thread, and on the main thread the result is saved, put in the UserProfile field and used
 * to fill the views a second time. SetProfileProperties is the one path that writes the views, and
 * it starts with SetProfilePhotos, which reads the UserProfile field rather than an argument, so
 * that field must be set before every fill. The edit button and the edit menu item both open
 * EditProfileFragment, and onResume reports a screen view to Google Analytics.
 */
package com.dralador.mobile.android.profile;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.CirclePageIndicator;
import com.dralador.mobile.android.common.ImageUtil;
import com.dralador.mobile.android.common.ProfilePhotoPagerAdapter;
import com.dralador.mobile.android.common.RestErrorHandler;
import com.dralador.mobile.android.common.RxUtils;
import com.dralador.mobile.android.fonts.RobotoTextView;

import java.util.List;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyProfileFragment extends Fragment {



    @Bind(R.id.indicator)
    CirclePageIndicator mIndicator;
    @Bind(R.id.profile_photo_view_pager)
    ViewPager mViewPager;

    boolean stopSliding = false;

    @Bind(R.id.UserName)
    RobotoTextView UserName;
    @Bind(R.id.UserLocation)
    RobotoTextView UserLocation;
    @Bind(R.id.UserAbout)
    RobotoTextView UserAbout;
    @Bind(R.id.Gender)
    RobotoTextView Gender;
    @Bind(R.id.RelationshipStatus)
    RobotoTextView RelationshipStatus;
    @Bind(R.id.HasKids)
    RobotoTextView HasKids;
    @Bind(R.id.Smokes)
    RobotoTextView Smokes;
    @Bind(R.id.Drinks)
    RobotoTextView Drinks;

    @Bind(R.id.Height)
    RobotoTextView Height;
    @Bind(R.id.Weight)
    RobotoTextView Weight;
    @Bind(R.id.BodyFrame)
    RobotoTextView BodyFrame;
    @Bind(R.id.Intent)
    RobotoTextView Intent;
    @Bind(R.id.Education)
    RobotoTextView Education;
    @Bind(R.id.Profession)
    RobotoTextView Profession;
    @Bind(R.id.Religion)
    RobotoTextView Religion;
    @Bind(R.id.Ethnicity)
    RobotoTextView Ethnicity;
    @Bind(R.id.SexualOrientation)
    RobotoTextView SexualOrientation;

    @Bind(R.id.btnEditProfile)
    Button btnEditProfile;

    List<Models.UserPhoto> UserPhotos;
    private AppPreferences AppPrefs;
    /**
     * Holds the profile behind the photo pager. It starts as the saved copy and is replaced by the
     * server copy in onNext.
     */
    private Models.UserProfile UserProfile;

    /**
     * Holds the profile request so onDestroyView can cancel it. onCreateView replaces it with what
     * RxUtils returns before adding to it, because an unsubscribed CompositeSubscription
     * unsubscribes anything added to it straight away.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private Tracker mTracker;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * A new subscriber is built for each request. Its callbacks run on the main thread because of
     * observeOn in onCreateView, which lets them write to views. onCompleted does nothing.
     */
    private Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile, Object>> GetMyProfileSubscriber() {
        return new Subscriber<com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The saved copy stays on screen and the failure is shown.
                if (e instanceof RetrofitError) {
                    // Retrofit failures go to the shared handler together with the host activity;
                    // any other Throwable only shows its message.
                    RestErrorHandler.HandleError((RetrofitError) e, getActivity());
                } else {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
             }

            @Override
            public void onNext(com.dralador.mobile.android.common.Models.ApiResponse<Models.UserProfile, Object> res) {
                // The profile is saved before any view is touched, so the next onCreateView starts
                // from this copy even if filling the views throws.
                AppPrefs.saveUserProfile(res.Data);
                // SetProfilePhotos pages through this field, so it takes the server copy too.
                UserProfile = res.Data;
                SetProfileProperties(res.Data);

            }
        };
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mCompositeSubscription = RxUtils.getNewCompositeSubIfUnsubscribed(mCompositeSubscription);

        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        // Binding has to come before SetProfileProperties, which writes straight into the bound
        // fields.
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        AppPrefs = new AppPreferences(getActivity().getApplicationContext());
        // The saved copy is shown before the network call returns, so the screen has content while
        // the request runs.
        this.UserProfile=AppPrefs.getUserProfile();
        SetProfileProperties(this.UserProfile);

        IProfileService profileService = Api.getService(IProfileService.class);
        // The chain is added to the composite so onDestroyView can cancel it. That keeps a late
        // response from writing into views that no longer belong to a live layout.
        mCompositeSubscription.add(profileService.GetMyProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetMyProfileSubscriber()));

        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchEditProfile();
            }
        });

        return view;
    }



    @Override
    public void onDestroyView() {
        // Unsubscribing here, before super, stops onNext or onError from running against views
        // that have been torn down.
        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
        super.onDestroyView();
    }

    /**
     * Builds one URL per photo from PhotosBaseUrl, "mediumlarge/" and the file name; for example
     * "a.jpg" gives the base followed by "mediumlarge/a.jpg". Each URL is passed to
     * ImageUtil.loadImage with a null second argument, and then the pager is given the same photo
     * list.
     */
    private void SetProfilePhotos(){

            String ImageUrl;
            for (int i=0;i<this.UserProfile.Photos.size();i++) {
                ImageUrl = App.AppSettings.PhotosBaseUrl + "mediumlarge/" + this.UserProfile.Photos.get(i).FileName;
                ImageUtil.loadImage(ImageUrl, null);
            }
        // A new adapter is built on every fill, so the second fill, after the server reply,
        // replaces the pages made from the saved copy.
        mViewPager.setAdapter(new ProfilePhotoPagerAdapter((FragmentActivity) getActivity(),this.UserProfile.Photos));
        mIndicator.setViewPager(mViewPager);
    }

    /**
     * Each enum's getValue() indexes the matching string array, so the array order must follow the
     * enum values. A value past the array end throws ArrayIndexOutOfBoundsException. Null Age,
     * RelationshipStatus, Height and Weight are left out. For example, 30 gives "Sam, 30" and 180
     * gives "180 cm".
     */
    private void SetProfileProperties(Models.UserProfile profile)
    {
        // Photos come from the UserProfile field, not from the profile argument.
        SetProfilePhotos();
        this.UserName.setText(profile.FirstName);
        if (profile.Age!=null )
        {
            this.UserName.setText(this.UserName.getText().toString() + ", " + profile.Age);
        }

        String Location="";
        // City and Country are joined only when both are non-empty. "Paris" and "France" give
        // "Paris, France", a lone "France" gives "France", and two empty values leave Location as
        // "".
        if (profile.City!=null &&  !profile.City.equals(""))
        {
            Location=profile.City;
        }

        if (profile.Country!=null && !profile.Country.equals(""))
        {
            Location+=(Location.equals("") ? "" : ", ")+profile.Country;
        }
        // Views are filled twice, first from the saved copy and then from the server copy. A field
        // skipped here on an empty or null value keeps the text from the earlier fill, and the
        // same holds for RelationshipStatus, Height and Weight.
        if (!Location.equals(""))
        {
            this.UserLocation.setText(Location);
        }

        this.UserAbout.setText(profile.Bio);
        this.Gender.setText(profile.Gender.getDisplayString(getActivity(), R.array.GenderArray));
        if (profile.RelationshipStatus!=null) {
            this.RelationshipStatus.setText(getResources().getStringArray(R.array.RelationshipStatusArray)[profile.RelationshipStatus.getValue()]);
        }
        this.HasKids.setText(getResources().getStringArray(R.array.HasKidsArray)[profile.HasKids.getValue()]);

        // The count is appended only for Yes with a positive NumKids. For example, NumKids 2 turns
        // the Yes text into that text followed by ", 2".
        if (profile.HasKids== Models.HasKids.Yes && profile.NumKids!=null && profile.NumKids>0)
        {
            this.HasKids.setText(this.HasKids.getText().toString()+", "+profile.NumKids);
        }

        this.Smokes.setText(getResources().getStringArray(R.array.SmokesArray)[profile.Smokes.getValue()]);
        this.Drinks.setText(getResources().getStringArray(R.array.DrinksArray)[profile.Drinks.getValue()]);
        if (profile.Height!=null) {
            this.Height.setText(profile.Height + " cm");
        }
        if (profile.Weight!=null){this.Weight.setText(profile.Weight+" kg");}

        this.BodyFrame.setText(getResources().getStringArray(R.array.BodyFrameArray)[profile.BodyFrame.getValue()]);
        this.Intent.setText(getResources().getStringArray(R.array.IntentArray)[profile.Intent.getValue()]);
        this.Education.setText(getResources().getStringArray(R.array.EducationArray)[profile.Education.getValue()]);
        this.Profession.setText(profile.Profession.getDisplayString(getActivity(), R.array.ProfessionArray));
        this.Religion.setText(profile.Religion.getDisplayString(getActivity(), R.array.ReligionArray));
        this.Ethnicity.setText(profile.Ethnicity.getDisplayString(getActivity(), R.array.EthnicityArray));
        this.SexualOrientation.setText(getResources().getStringArray(R.array.SexualOrientationtArray)[profile.SexualOrientation.getValue()]);

    }


    /**
     * Every callback is empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

          }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

         }

        @Override
        public void onPageSelected(int position) {

         }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops items already put in this menu, so only the items from
        // menu_myprofile remain before the action bar title is set.
        menu.clear();
        inflater.inflate(R.menu.menu_myprofile, menu);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.title_my_profile));

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            // Returning true marks the edit item as handled; any other item goes to the
            // superclass.
            case R.id.action_editprofile:
                LaunchEditProfile();
                result =true;
                break;

            default:
                result =super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Does the same as the click listener set in onCreateView.
     */
    public void btnEditProfile_Click(View view)
    {
        LaunchEditProfile();
    }

    private void LaunchEditProfile()
    {
        Fragment editProfileFragment = new EditProfileFragment();
        // The replace destroys this fragment's view, so onDestroyView cancels any pending request.
        // The back-stack entry is named with the edit-profile title, and popping it brings this
        // fragment back through onCreateView, which reads the saved profile again.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, editProfileFragment).addToBackStack(getResources().getString(R.string.title_edit_profile)).commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker is fetched again on each resume. The screen name is the class's simple name,
        // "MyProfileFragment", and a null tracker skips the hit.
        App application = (App) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        if (mTracker != null) {
            mTracker.setScreenName(getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
