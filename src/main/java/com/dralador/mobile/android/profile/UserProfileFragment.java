/*
 * Shows another user's profile and lets the viewer start a chat with them or block them.
 * onCreateView binds the views and reads the arguments: a user id, an optional serialized profile
 * and request quota numbers. It then fills the screen from the passed profile, or fetches one
 * through IProfileService on an io thread and delivers the result on the main thread. Every
 * request is added to mCompositeSubscription, which onDestroyView unsubscribes so that callbacks
 * stop once the views are gone. A chat tap either opens ChatMessagesFragment at once or first
 * refreshes the pending-request counts, and then opens the chat or shows a blocking dialog.
 */
package com.dralador.mobile.android.profile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.chat.ChatMessagesFragment;
import com.dralador.mobile.android.chat.ChatUtil;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.BusProvider;
import com.dralador.mobile.android.common.CirclePageIndicator;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.ImageUtil;
import com.dralador.mobile.android.common.Models.ApiResponse;
import com.dralador.mobile.android.common.ProfilePhotoPagerAdapter;
import com.dralador.mobile.android.common.RestErrorHandler;
import com.dralador.mobile.android.common.RxUtils;
import com.dralador.mobile.android.common.Util;
import com.dralador.mobile.android.fonts.RobotoTextView;
import com.dralador.mobile.android.ottoevents.RefreshRequestCountEvent;
import com.dralador.mobile.android.sqldb.ChatContacts;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UserProfileFragment extends Fragment {

    @Bind(R.id.profile_photo_view_pager)
    ViewPager mViewPager;
    @Bind(R.id.indicator)
    CirclePageIndicator mIndicator;
    @Bind(R.id.UserName)
    RobotoTextView UserName;
    @Bind(R.id.UserLocation)
    RobotoTextView UserLocation;
    @Bind(R.id.UserAbout)
    RobotoTextView UserAbout;
    @Bind(R.id.Gender)
    RobotoTextView Gender;
    @Bind(R.id.RelationshitStatus)
    RobotoTextView RelationshitStatus;
    @Bind(R.id.HasKids)
    RobotoTextView HasKids;
    @Bind(R.id.Smokes)
    RobotoTextView Smokes;
    @Bind(R.id.Drinks)
    RobotoTextView Drinks;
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
    @Bind(R.id.Height)
    RobotoTextView Height;
    @Bind(R.id.Weight)
    RobotoTextView Weight;
    @Bind(R.id.btnChat)
    Button btnChat;
    @Bind(R.id.PendingReqProgress)
    ProgressBar PendingReqProgress;
    @Bind(R.id.rlChatButtonHolder)
    RelativeLayout rlChatButtonHolder;

    /**
     * This holds the simple class name, which every Util.LogAnalyticsEvent call here uses as its
     * category.
     */
    private String EventTrackerClass;
    /**
     * The tracker is assigned in onResume and stays null if the application has no default
     * tracker.
     */
    private Tracker mTracker;

    boolean stopSliding = false;
    /**
     * The profile comes from the arguments or from the fetch's onNext, and its UserId is what the
     * chat and block actions act on.
     */
    private Models.UserProfile mUserProfile;

    private CompositeSubscription mCompositeSubscription;
    /**
     * The quota values are first copied from the arguments, then overwritten by each
     * pending-requests response.
     */
    private int MaxRequests=0;
    private int PendingRequests=0;
    private long TimeToNextRequestSeconds=0;
    private AppPreferences AppPrefs;
    ProgressDialog mProgress;
    /**
     * The viewer's own profile, read from AppPreferences, decides which blocker dialog a user who
     * is out of requests sees.
     */
    Models.UserProfile MyProfile;
    /**
     * The ids of existing chat contacts are filled once in onCreateView, and being in this list
     * lets a chat open without any quota check.
     */
    ArrayList<Long> ChatContactIds = new ArrayList<>();

    IProfileService ProfileService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        EventTrackerClass=this.getClass().getSimpleName();
        mCompositeSubscription = RxUtils.getNewCompositeSubIfUnsubscribed(mCompositeSubscription);

        // Binding must come before any view access, such as the progress bar setup a few lines
        // below.
        ButterKnife.bind(this, view);
        // A fresh set is needed for each new view, because onDestroyView unsubscribed the previous
        // one and an unsubscribed CompositeSubscription unsubscribes anything added to it at once.
        mCompositeSubscription = new CompositeSubscription();
        // This is required for onCreateOptionsMenu to run, and that method supplies the block
        // item.
        setHasOptionsMenu(true);

        // The arguments must be set; a missing numeric key reads as 0, and a missing "UserProfile"
        // gives null, which selects the fetch path.
        Bundle bundle = this.getArguments();
        final Long UserId=bundle.getLong("UserId");
        mUserProfile = (Models.UserProfile) bundle.getSerializable("UserProfile");
        MaxRequests=bundle.getInt("MaxRequests");
        PendingRequests =bundle.getInt("PendingRequests");
        TimeToNextRequestSeconds=bundle.getLong("TimeToNextRequestSeconds");
        // For example, MaxRequests 5 and PendingRequests 3 draw the bar three fifths full.
        PendingReqProgress.setMax(MaxRequests);
        PendingReqProgress.setProgress(PendingRequests);

        // MaxRequests of 0, which includes a missing argument, hides the chat controls; INVISIBLE
        // keeps their space in the layout.
        if(MaxRequests==0)
            rlChatButtonHolder.setVisibility(View.INVISIBLE);

        ProfileService = Api.getService(IProfileService.class);

        if(mUserProfile!=null){
            SetProfileProperties();
        } else {
            // The progress dialog is dismissed by UserProfileSubscriber in onCompleted or onError.
            mProgress = DialogUtil.showProgress(getActivity(),null,getResources().getString(R.string.processing));
            // The call runs on an io thread and is observed on the main thread, so onNext can
            // touch views.
            mCompositeSubscription.add(ProfileService.GetUserProfile(UserId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UserProfileSubscriber()));
        }
        btnChat.setOnClickListener(btnChat_Click);
        //get contacts to avoid sending chat request
        List<ChatContacts> Contacts=ChatUtil.GetChatContacts(getActivity());
        // Unboxed ids are added as Long, so later contains checks compare them by value.
        for (ChatContacts ChatContact:Contacts){
            ChatContactIds.add(ChatContact.getUserId());
        }

        AppPrefs = new AppPreferences(getActivity().getApplicationContext());
        MyProfile = AppPrefs.getUserProfile();
        return view;
    }

    /**
     * Handles the profile fetch that runs when no profile was passed in the arguments.
     */
    private Subscriber<ApiResponse<Models.UserProfile, Object>> UserProfileSubscriber() {
        return new Subscriber<ApiResponse<Models.UserProfile, Object>>() {
            @Override
            public void onCompleted() {
                DialogUtil.dismissProgress(mProgress);
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.dismissProgress(mProgress);
                if(e instanceof RetrofitError)
                    RestErrorHandler.HandleError((RetrofitError)e,getActivity());
                else
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
                // Without a profile the screen has nothing to show, so a failed load leaves it
                // through onBackPressed after the error is shown.
                getActivity().onBackPressed();
            }

            @Override
            public void onNext(ApiResponse<Models.UserProfile, Object> res) {
                // res.Data must be non-null, because SetProfileProperties dereferences it field by
                // field.
                mUserProfile=res.Data;
                SetProfileProperties();
            }
        };
    }

    private View.OnClickListener btnChat_Click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Below 3 pending requests the counts are reloaded first and
            // GetPendingNewContactsRequestsSubscriber(true) decides. For example, 2 pending means
            // a server round trip, while 5 pending opens the chat at once.
            if(PendingRequests<3){
                mProgress = DialogUtil.showProgress(getActivity(),null,getResources().getString(R.string.processing));

                Util.LogAnalyticsEvent(mTracker,EventTrackerClass,
                        "btnChat","Click",1);

                mCompositeSubscription.add(ProfileService.GetPendingNewContactsRequests()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(GetPendingNewContactsRequestsSubscriber(true)));

            } else {
                // The event asks other listeners on the bus to reload their request counts.
                BusProvider.getInstance().post(new RefreshRequestCountEvent());
                StartNewChat(mUserProfile.UserId, mUserProfile.FirstName);
            }
        }
    };

    /**
     * Confirms a block with a toast; unlike a failed profile load, a failed block keeps the screen
     * open.
     */
    private Subscriber<ApiResponse<ArrayList<Long>, Object>> BlockContactSubscriber() {
        return new Subscriber<ApiResponse<ArrayList<Long>, Object>>() {
            @Override
            public void onCompleted() {
                DialogUtil.dismissProgress(mProgress);
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.dismissProgress(mProgress);
                if(e instanceof RetrofitError)
                    RestErrorHandler.HandleError((RetrofitError)e,getActivity());
                else
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(ApiResponse<ArrayList<Long>, Object> res) {
                Toast.makeText(getActivity(),getResources().getString(R.string.toast_user_blocked),Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // bringToFront moves the bar to the end of its parent's child order so it draws above its
        // siblings, and requestLayout and invalidate make the holder apply that order.
        PendingReqProgress.bringToFront();
        rlChatButtonHolder.requestLayout();
        rlChatButtonHolder.invalidate();
        // From Lollipop on, elevation outranks child order when drawing, so a high Z keeps the bar
        // above elevated siblings such as the button.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            PendingReqProgress.setZ(1000f);
        }

        //Send screen name to ganalytics
        App application = (App) getActivity().getApplication();
        // The tracker is fetched on every resume, so analytics calls made before the first resume
        // receive null.
        mTracker = application.getDefaultTracker();
        if(mTracker != null) {
            mTracker.setScreenName(this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * IsStartNewChat true means a chat tap is waiting on this result; false only refreshes the
     * counts and the bar.
     */
    private Subscriber<ApiResponse<Models.PendingRequestsDTO, Object>> GetPendingNewContactsRequestsSubscriber(boolean IsStartNewChat) {
        // The anonymous subscriber can only capture a final variable.
        final boolean IsStart=IsStartNewChat;
        return new Subscriber<ApiResponse<Models.PendingRequestsDTO, Object>>() {
            @Override
            public void onCompleted() {
                // Only the chat tap shows mProgress, so only that path dismisses it.
                if(IsStart)
                    DialogUtil.dismissProgress(mProgress);
            }

            @Override
            public void onError(Throwable e) {
                if(IsStart)
                    DialogUtil.dismissProgress(mProgress);

                // The refresh event is posted even on failure so that other count displays
                // resynchronise.
                BusProvider.getInstance().post(new RefreshRequestCountEvent());
                Util.LogAnalyticsEvent(mTracker,EventTrackerClass,
                        "GetPendingNewContactsRequestsSubscriber_Error",e.getMessage(),1);
                // The chat tap that asked for the counts shows why no chat opened.
                if(e instanceof RetrofitError)
                    RestErrorHandler.HandleError((RetrofitError)e,getActivity());
                else
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(ApiResponse<Models.PendingRequestsDTO, Object> res) {

                // The bar's max and progress are updated before any decision, so it shows the
                // server's counts whichever branch follows.
                MaxRequests=(int)res.Data.MaxRequests;
                PendingReqProgress.setMax(MaxRequests);
                PendingRequests=(int)res.Data.PendingRequests;
                PendingReqProgress.setProgress(PendingRequests);
                if(IsStart){

                    long ChatContact=mUserProfile.UserId;
                    // An existing contact skips the quota, because chatting with them sends no new
                    // request.
                    if (ChatContactIds.contains(ChatContact)){
                        StartNewChat(ChatContact, mUserProfile.FirstName);
                    } else {
                        // Zero wait with requests left opens the chat, while a positive wait or
                        // zero pending shows a dialog. For example, wait 0 with 2 pending opens
                        // the chat, and wait 120 with 2 pending shows a dialog.
                        if (res.Data.TimeToNextRequestSeconds == 0 && PendingRequests > 0) {
                            //We can send a chat request

                            BusProvider.getInstance().post(new RefreshRequestCountEvent());
                            StartNewChat(ChatContact, mUserProfile.FirstName);

                        } else if (res.Data.TimeToNextRequestSeconds > 0 || PendingRequests==0) {
                            // An incomplete own profile leads to the complete-profile dialog, and
                            // otherwise the invite-friends dialog is shown; both receive the
                            // remaining wait.
                            boolean IsProfileComplete = ProfileUtils.IsProfileComplete(MyProfile);
                            String.format(getResources().getString(R.string.karma_reached), Util.GetHrsMinsSecs(res.Data.TimeToNextRequestSeconds,getActivity()));
                            //blocker message
                            if (!IsProfileComplete) {
                                Util.ShowCompleteProfileDialog(res.Data.TimeToNextRequestSeconds,getActivity(),mTracker,EventTrackerClass,getFragmentManager());
                            } else {
                                Util.ShowInviteFriendsDialog(res.Data.TimeToNextRequestSeconds,getActivity(),mTracker,EventTrackerClass,getFragmentManager());
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Opens the conversation in ChatMessagesFragment, passing the contact's id and name as its
     * arguments.
     */
    private void StartNewChat(long ContactId, String ContactName) {
        Fragment fragment;
        FragmentManager fragmentManager;
        Bundle args;

        fragment = new ChatMessagesFragment();
        args = new Bundle();
        args.putLong("ContactId", ContactId);
        args.putString("ContactName", ContactName);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        fragmentManager = getFragmentManager();
        // The chat replaces this fragment in R.id.content_frame under the tag "ChatMessages", and
        // the back-stack entry lets Back return to this profile.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "ChatMessages").addToBackStack(null).commit();
        Util.LogAnalyticsEvent(mTracker,EventTrackerClass,
                "StartNewChat",String.valueOf(ContactId),1);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing first stops any in-flight response from reaching views that are about to
        // be unbound.
        RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
        super.onDestroyView();
    }

    private void SetProfilePhotos(){
        // With null Photos the pager gets no adapter and the indicator is never attached.
        if(mUserProfile.Photos!=null){
            for (int i = 0; i < mUserProfile.Photos.size(); i++) {
                // Each path is "mediumlarge/" plus the file name, so "a.jpg" becomes
                // "mediumlarge/a.jpg", and it is passed to ImageUtil.loadImageFromCDN with null
                // for both other arguments.
                String ImageUrl = "mediumlarge/" + mUserProfile.Photos.get(i).FileName;
                ImageUtil.loadImageFromCDN(ImageUrl,null,null);
            }

            // The host activity must be a FragmentActivity for this cast to succeed.
            mViewPager.setAdapter(new ProfilePhotoPagerAdapter((FragmentActivity) getActivity(),mUserProfile.Photos));

            // The indicator is attached after the adapter is set, so it sees the page count.
            mIndicator.setViewPager(mViewPager);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The code calls getValue on every enum field without a null check, so each enum field must be
     * set; Height, Weight, Age and NumKids are checked for null.
     */
    private void SetProfileProperties(){
        SetProfilePhotos();

        UserName.setText(mUserProfile.FirstName);
        // For example, a first name followed by Age 30 shows the name plus ", 30".
        if(mUserProfile.Age!=null)
            UserName.setText(UserName.getText().toString() + ", " + mUserProfile.Age);

        String Location="";

        // City "Lyon" with Country "France" gives "Lyon, France", and an empty city gives
        // "France". If both are empty, UserLocation keeps its layout text.
        if(mUserProfile.City !=null &&!mUserProfile.City.equals(""))
            Location = mUserProfile.City;

        if(mUserProfile.Country!=null &&!mUserProfile.Country.equals(""))
            Location+=(Location.equals("") ? "" : ", ")+mUserProfile.Country;

        if(!Location.equals(""))
            UserLocation.setText(Location);

        UserAbout.setText(mUserProfile.Bio);

        Gender.setText(GetDisplayString(R.array.GenderArray,mUserProfile.Gender.getValue()));

        RelationshitStatus.setText(GetDisplayString(R.array.RelationshipStatusArray,mUserProfile.RelationshipStatus.getValue()));

        HasKids.setText(GetDisplayString(R.array.HasKidsArray,mUserProfile.HasKids.getValue()));
        // For example, Yes with NumKids 2 shows the Yes entry followed by ", 2"; a null or zero
        // count adds nothing.
        if(mUserProfile.HasKids== Models.HasKids.Yes && mUserProfile.NumKids!=null && mUserProfile.NumKids>0)
            HasKids.setText(HasKids.getText().toString() + ", " + mUserProfile.NumKids);

        Smokes.setText(GetDisplayString(R.array.SmokesArray,mUserProfile.Smokes.getValue()));

        Drinks.setText(GetDisplayString(R.array.DrinksArray,mUserProfile.Drinks.getValue()));

        // A Height of 180 shows "180 cm", and a null value leaves the view untouched.
        if(mUserProfile.Height!=null)
            Height.setText(mUserProfile.Height + " cm");

        if(mUserProfile.Weight!=null)
            Weight.setText(mUserProfile.Weight + " kg");

        BodyFrame.setText(GetDisplayString(R.array.BodyFrameArray,mUserProfile.BodyFrame.getValue()));

        Intent.setText(GetDisplayString(R.array.IntentArray,mUserProfile.Intent.getValue()));

        Education.setText(GetDisplayString(R.array.EducationArray,mUserProfile.Education.getValue()));

        Profession.setText(GetDisplayString(R.array.ProfessionArray,mUserProfile.Profession.getValue()));

        Religion.setText(GetDisplayString(R.array.ReligionArray,mUserProfile.Religion.getValue()));

        Ethnicity.setText(GetDisplayString(R.array.EthnicityArray,mUserProfile.Ethnicity.getValue()));
    }

    /**
     * Position 0 always yields "-" without reading the array. A position at or past the array's
     * last entry (such as Other, 99) shows that last entry, as the enums' getDisplayString does.
     */
    private String GetDisplayString(int Resource, int Position){
        String DisplayStr;

        if(Position==0)
            DisplayStr="-";
        else
        {
            String[] Array = getResources().getStringArray(Resource);
            // For a five-entry array, Position 3 reads Array[3] and Position 99 reads Array[4].
            DisplayStr=Array[Math.min(Position, Array.length - 1)];
        }

        return DisplayStr;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing the menu removes items added by the activity, so only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_user_profile, menu);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // While the profile is still being fetched, the title is not set here.
        if(mUserProfile!=null)
            actionBar.setTitle(mUserProfile.FirstName);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        // Only the block item is handled here, and every other item goes to the default handling.
        switch (item.getItemId()){
            case R.id.blockuser:
                BlockUser();
                handled=true;
                break;
            default:
                handled=super.onOptionsItemSelected(item);
                break;
        }

        return handled;

    }

    /**
     * Only the positive button sends BlockContact, and the progress dialog is dismissed by
     * BlockContactSubscriber; Cancel just closes the dialog.
     */
    private void BlockUser(){
        new MaterialDialog.Builder(getActivity())
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mProgress = DialogUtil.showProgress(getActivity(),null,getResources().getString(R.string.processing));
                        mCompositeSubscription.add(ProfileService.BlockContact(mUserProfile.UserId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(BlockContactSubscriber()));
                    }
                })
                .title(R.string.dialog_title_blockuser)
                .content(R.string.dialog_content_blockuser)
                .positiveText(R.string.dialog_button_block)
                .negativeText(R.string.cancel)
                .show();
    }
}
