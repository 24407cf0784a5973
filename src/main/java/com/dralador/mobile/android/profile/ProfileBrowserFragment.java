/*
 * Shows a swipeable pager of matched user profiles, loads search results page by page and opens a
 * chat with the profile on screen. onCreateView builds the location service, starts the first
 * search and fetches the pending contact-request counts. onPageScrolled prefetches images and asks
 * for the next page as the user nears the end of the list. Results and counts arrive through
 * RxJava subscribers on the main thread, and these update mUserProfiles, the adapter and the
 * request progress bar. The chat button and the counts subscriber together decide whether a chat
 * opens or a limit dialog appears, while Otto bus events set RefreshReqCount so the counts are
 * fetched again on the next view.
 */
package com.dralador.mobile.android.profile;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.chat.ChatContactsFragment;
import com.dralador.mobile.android.chat.ChatMessagesFragment;
import com.dralador.mobile.android.chat.ChatUtil;
import com.dralador.mobile.android.common.Api;
import com.dralador.mobile.android.common.App;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.common.BusProvider;
import com.dralador.mobile.android.common.DialogUtil;
import com.dralador.mobile.android.common.ImageUtil;
import com.dralador.mobile.android.common.Models.ApiResponse;
import com.dralador.mobile.android.common.RestErrorHandler;
import com.dralador.mobile.android.common.RxUtils;
import com.dralador.mobile.android.common.Util;
import com.dralador.mobile.android.common.geo.FusedLocationService;
import com.dralador.mobile.android.common.geo.LocationManager;
import com.dralador.mobile.android.common.jazzypager.JazzyViewPager;
import com.dralador.mobile.android.ottoevents.ProfileUpdatedEvent;
import com.dralador.mobile.android.ottoevents.RefreshChatContactsEvent;
import com.dralador.mobile.android.ottoevents.RefreshRequestCountEvent;
import com.dralador.mobile.android.search.SearchFragment;
import com.dralador.mobile.android.sqldb.ChatContacts;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProfileBrowserFragment extends Fragment implements ProfileBrowserCallbacks
{
	
	/**
	 * Set in onResume from the App's default tracker and passed to every analytics call in this
	 * class.
	 */
	private Tracker mTracker;
	private String EventTrackerClass;
	
	/**
	 * Created once in onCreateView and kept when the view is rebuilt; the lifecycle callbacks
	 * start, resume, pause and stop it, and onDestroy resets its location.
	 */
	FusedLocationService FusedLocationService;
	@Bind(R.id.JazzyViewPager) JazzyViewPager jazzyViewPager;
	@Bind(R.id.btnChat) Button btnChat;
	@Bind(R.id.PendingReqProgress) ProgressBar PendingReqProgress;
	@Bind(R.id.rlChatButtonHolder) RelativeLayout rlChatButtonHolder;
	@Bind(R.id.llJazzyViewPagerContainer) LinearLayout llJazzyViewPagerContainer;
	private AppPreferences AppPrefs;
	/**
	 * Backing list for the pager adapter. It outlives the view, grows by one page per search
	 * result and is replaced with a new list whenever page 1 is searched.
	 */
	ArrayList<Models.UserProfile> mUserProfiles = new ArrayList<>();
	MatchedProfilesAdapter mMatchedProfilesAdapter;
	Models.SearchPreferences SearchParams;
	ProgressDialog mProgress;
	/**
	 * Last page number requested by SearchProfiles; paging asks for CurrentPage + 1.
	 */
	private int CurrentPage = 0;
	/**
	 * True from the moment a search is subscribed until its subscriber completes or fails;
	 * onPageScrolled uses it to avoid overlapping page loads.
	 */
	private boolean IsLoadingProfiles = false;
	/**
	 * Cleared when a page comes back empty, which stops further paging until page 1 is searched
	 * again.
	 */
	private boolean HasMoreResults = true;
	IProfileService ProfileService;
	Models.UserProfile MyProfile;
	
	/**
	 * When true, the next onCreateView reloads chat contact ids and asks the server for the
	 * pending request counts; bus events, a failed count request and some chat openings set it
	 * back to true.
	 */
	boolean RefreshReqCount = true;
	/**
	 * Counts from the last pending-requests response, mirrored into the progress bar and the
	 * adapter; they stay zero until the first response arrives.
	 */
	private int PendingRequests = 0;
	private int MaxRequests = 0;
	private long TimeToNextRequestSeconds = 0;
	
	/**
	 * User ids of existing chat contacts; tapping chat on one of these opens the chat without the
	 * request-limit checks.
	 */
	ArrayList<Long> ChatContactIds = new ArrayList<>();
	
	private TextView tvUnreadChatMsgCount = null;
	/**
	 * Last location posted to the server; search preferences also take their coordinates from it.
	 */
	private Location mLocation;
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		// On the first start, onCreateView has already built the service, because the view is
		// created before onStart.
		if(FusedLocationService != null)
		{
			FusedLocationService.Start();
			FusedLocationService.VerifyLocationSettings();
		}
	}

	//region Subscriptions
	private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
	//endregion
	
	
	private View.OnClickListener btnChat_Click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores the tap when no profile is loaded at the pager's current position, e.g.
			// before the first page arrives.
			if(mUserProfiles.size() > jazzyViewPager.getCurrentItem())
			{
				// With fewer than 3 pending requests, the counts are fetched and
				// GetPendingNewContactsRequestsSubscriber(true) decides whether the chat opens;
				// otherwise the chat opens straight away.
				if(PendingRequests < 3)
				{
					mProgress = DialogUtil.showProgress(getActivity(),null, getResources().getString(R.string.processing));
					Util.LogAnalyticsEvent(mTracker, EventTrackerClass, "btnChat", "Click", 1);
					mCompositeSubscription.add(
							ProfileService.GetPendingNewContactsRequests()
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(GetPendingNewContactsRequestsSubscriber(true))
					);
				}
				else
				{
					// Makes the next onCreateView, e.g. on returning from the chat, fetch the
					// request counts again.
					RefreshReqCount = true;
					StartNewChat(mUserProfiles.get(jazzyViewPager.getCurrentItem()).UserId, mUserProfiles.get(jazzyViewPager.getCurrentItem()).FirstName);
				}

			}
		}
	};
	

	@Subscribe
	public void RefreshChatContacts(RefreshChatContactsEvent event)
	{
		// Otto delivers events on the posting thread, so the badge update is moved onto the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int UnreadMessages = ChatUtil.GetUnreadMessagesCount(getActivity());
                UpdateUnreadMessageCount(UnreadMessages);
            }
        });
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_profile_browser, container, false);
		// Built only once per fragment instance, so a rebuilt view keeps the same location service
		// and listener.
		if(FusedLocationService == null)
		{
			FusedLocationService = new FusedLocationService(getActivity(), new LocationManager() {
				@Override
				public void onLocationUpdated(final Location location) {
					// Posts a location only when none is stored yet, or when both latitude and
					// longitude differ from the stored fix.
					if(mLocation == null || (mLocation != null && mLocation.getLatitude() != location.getLatitude() && mLocation.getLongitude() != location.getLongitude()) )
					{
						mLocation = location;
                        Api.getService(IProfileService.class).PostCurrentLocation(mLocation.getLatitude(), mLocation.getLongitude(), new Callback<ApiResponse>() {
                            @Override
                            public void success(ApiResponse apiResponse, Response response) {
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failed post resets the service's location.
                                if(FusedLocationService != null)
                                FusedLocationService.ResetLocation();
                            }
                        });
					}
				}
			});
			FusedLocationService.VerifyLocationSettings();
		}
		EventTrackerClass  = this.getClass().getSimpleName();
		// onDestroyView unsubscribes the composite, and an unsubscribed CompositeSubscription
		// immediately unsubscribes anything added to it later, so a rebuilt view needs a fresh one
		// before any request is added.
		mCompositeSubscription = RxUtils.getNewCompositeSubIfUnsubscribed(mCompositeSubscription);
		AppPrefs = new AppPreferences(getActivity());
		this.setHasOptionsMenu(true);
		// Fills the @Bind fields through ProfileBrowserFragment$$ViewBinder; every view access
		// below depends on this call.
		ButterKnife.bind(this, view);
		jazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.RotateDown);
		this.setHasOptionsMenu(true);
		// The profile list outlives the view; page 1 is searched only when it is empty, e.g. on
		// first creation or after SearchPreferencesUpdated(). A later page that was still loading
		// when the last view went (onDestroyView cancels it) is asked for again.
		if(mUserProfiles.size() == 0)
		{
			// Runs before the adapter is built below, so the adapter receives the new list that
			// this call creates.
			SearchProfiles(1);
		}
		else if(IsLoadingProfiles)
			SearchProfiles(CurrentPage);
		mMatchedProfilesAdapter = new MatchedProfilesAdapter(getActivity(), mUserProfiles, jazzyViewPager, this);
		// Seeds the new adapter with counts kept from an earlier response; fresh values arrive
		// later through the counts subscriber.
		mMatchedProfilesAdapter.SetPendingRequestsData(MaxRequests, PendingRequests, TimeToNextRequestSeconds);
		jazzyViewPager.setAdapter(mMatchedProfilesAdapter);
		jazzyViewPager.SetParentContainer(llJazzyViewPagerContainer);
		btnChat.setOnClickListener(btnChat_Click);
		ProfileService = Api.getService(IProfileService.class);
		if(RefreshReqCount)
		{
			// Ids are appended to the existing list without clearing it, which leaves the
			// contains() checks in the subscriber unaffected.
			List<ChatContacts> Contacts = ChatUtil.GetChatContacts(getActivity());
			for(ChatContacts ChatContact : Contacts)
			{
				ChatContactIds.add(ChatContact.getUserId());
			}
			AppPrefs = new AppPreferences(getActivity().getApplicationContext()); 
			// MyProfile is read only here; the counts subscriber later uses it to choose between
			// the complete-profile and invite-friends dialogs.
			MyProfile = AppPrefs.getUserProfile();
			mCompositeSubscription.add(
					ProfileService.GetPendingNewContactsRequests()
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(GetPendingNewContactsRequestsSubscriber(false))
			);
		}
		// Restores the bar from kept counts so a rebuilt view shows them before the request
		// returns.
		PendingReqProgress.setMax(MaxRequests);
		PendingReqProgress.setProgress(PendingRequests);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole life rather than only while a view exists, so bus
		// events can arrive between onDestroyView and a new onCreateView; onDestroy unregisters.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// bringToFront reorders the bar within its parent, and the layout pass and redraw make the
		// new order show; on Lollipop and above, setZ also raises it so it draws over its
		// siblings.
		PendingReqProgress.bringToFront();
		rlChatButtonHolder.requestLayout();
		rlChatButtonHolder.invalidate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) PendingReqProgress.setZ(1000);
		App application = (App) getActivity().getApplication();
		if(FusedLocationService != null) FusedLocationService.Resume();
		mTracker = application.getDefaultTracker();
		if (mTracker != null)
		{
			mTracker.setScreenName(this.getClass().getSimpleName());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(FusedLocationService != null) FusedLocationService.Pause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if(FusedLocationService != null) FusedLocationService.Stop();
	}
	
	/**
	 * Replaces the content frame with a chat screen for the given contact, passing the id and name
	 * as arguments; the back stack entry lets Back return to this screen.
	 */
	private void StartNewChat(long ContactId, String ContactName)
	{
		ChatMessagesFragment fragment = new ChatMessagesFragment();
		Bundle args = new Bundle();
		args.putLong("ContactId", ContactId);
		args.putString("ContactName", ContactName);
		fragment.setArguments(args);
		fragment.setRetainInstance(true);
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("ChatMessages").commit();
		Util.LogAnalyticsEvent(mTracker, EventTrackerClass, "StartNewChat", String.valueOf(ContactId), 1);
	}
	
	private void SearchProfiles(int PageNumber)
	{
		// Page 1 starts a fresh list and re-enables paging, while later pages append to the
		// current list.
		if(PageNumber == 1){
			mUserProfiles = new ArrayList<>();
			HasMoreResults = true;
		}
		CurrentPage = PageNumber;
		// GetSearchPreferences uses FusedLocationService, which onCreateView creates before any
		// search runs.
		SearchParams = GetSearchPreferences();
		SearchParams.PageNumber = PageNumber;

		IProfileService ProfileService = Api.getService(IProfileService.class);
		
		mCompositeSubscription.add(
			ProfileService.SearchProfiles(SearchParams)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(SearchProfilesSubscriber())
		);
		// observeOn delivers results on the main thread this method runs on, so the subscriber
		// clears this flag only after it has been set here.
		IsLoadingProfiles = true;
		// Only the first page shows a blocking dialog; later pages load while the user keeps
		// swiping.
		if(PageNumber == 1)
			mProgress = DialogUtil.showProgress(getActivity(),null, getResources().getString(R.string.lblFindingMatches));
		Util.LogAnalyticsEvent(mTracker, EventTrackerClass, "SearchProfiles", String.valueOf(PageNumber), 1);
	}
	
	private Models.SearchPreferences GetSearchPreferences()
	{
		Models.SearchPreferences searchPreferences = AppPrefs.getSearchPreferences();
		
		// Each bound equal to its Models default is sent as null; the other bounds go out as
		// stored.
		if(searchPreferences.MaxHeight == Models.MaxHeight)
			searchPreferences.MaxHeight = null;
		
		if(searchPreferences.MinHeight == Models.MinHeight)
			searchPreferences.MinHeight = null;
		
		if(searchPreferences.MaxAge == Models.MaxAge)
			searchPreferences.MaxAge = null;
		
		if(searchPreferences.MinAge == Models.MinAge)
			searchPreferences.MinAge = null;
		
		if(searchPreferences.MaxWeight == Models.MaxWeight)
			searchPreferences.MaxWeight = null;
		
		if(searchPreferences.MinWeight == Models.MinWeight)
			searchPreferences.MinWeight = null;

		// Falls back to the service's last location when no update has arrived; if both are null,
		// the stored coordinates stay as they were.
		if(mLocation == null)
			mLocation = FusedLocationService.getLocation();

		if(mLocation != null)
		{
			if(searchPreferences.CurrentLocation == null)
				searchPreferences.CurrentLocation = new Models.CurrentLocation();
			searchPreferences.CurrentLocation.Lat = mLocation.getLatitude();
			searchPreferences.CurrentLocation.Lng = mLocation.getLongitude();
			// Only a known location is written back, so the saved preferences keep the latest
			// coordinates.
			AppPrefs.saveSearchPreferences(searchPreferences);
		}
		
		return searchPreferences;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
		if(FusedLocationService != null)
			FusedLocationService.ResetLocation();
	}
	
	@Override
	public void onDestroyView()
	{
		// Cancels running searches and count requests so no subscriber touches the destroyed
		// views; onCreateView asks again for a page that was still loading.
		RxUtils.unsubscribeIfNotNull(mCompositeSubscription);
		try{
			// Any exception from dismissing the dialog is swallowed so teardown always reaches
			// super.onDestroyView.
			DialogUtil.dismissProgress(mProgress);}catch(Exception e){}
		super.onDestroyView();
	}

	public void SearchPreferencesUpdated()
	{
		// Emptying the list makes the next onCreateView search page 1 with the new preferences.
		mUserProfiles.clear();
	}

	@Override
	public void onLastItemReached()
	{
	}

	@Override
	public void onPageScrolled(int Position, boolean GoingRight)
	{
        if(GoingRight)
        {
            // Prefetches the image 20 positions ahead: at Position 5 with 30 profiles, 25 < 29, so
            // profile 25 is loaded.
            if(Position + 20 < mUserProfiles.size() - 1)
            {
                String ImageUrl = "mediumlarge/" + mUserProfiles.get(Position + 20).PrimaryPic;
                ImageUtil.loadImageFromCDN(ImageUrl, null, null);
            }
        }

		// Asks for the next page once fewer than 25 profiles remain ahead. With 40 loaded,
		// Position 16 exceeds 15 and requests page CurrentPage + 1, unless paging has ended or a
		// load is already running.
		if(GoingRight && Position > mUserProfiles.size() - 25 && HasMoreResults && !IsLoadingProfiles)
			SearchProfiles(CurrentPage + 1);
		
		// Logs the swipe direction at positions 10, 20, 30 and so on.
		if(Position > 3 && Position % 10 == 0){
			if(!GoingRight)
				Util.LogAnalyticsEvent(mTracker, EventTrackerClass, "Swipe_Left", String.valueOf(Position), 1);
			else
				Util.LogAnalyticsEvent(mTracker, EventTrackerClass, "Swipe_Right", String.valueOf(Position), 1);
		}
	}
	
	/**
	 * Does nothing until onCreateOptionsMenu has found the badge view; a zero count hides the
	 * badge but keeps its layout space.
	 */
	private void UpdateUnreadMessageCount(int UnreadCount){
		if(tvUnreadChatMsgCount != null)
		{
			tvUnreadChatMsgCount.setText("" + UnreadCount);
			if(UnreadCount > 0)
				tvUnreadChatMsgCount.setVisibility(View.VISIBLE);
			else
				tvUnreadChatMsgCount.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Removes any items already in the menu so only this fragment's items appear.
		menu.clear();
		inflater.inflate(R.menu.menu_profile_browser, menu);
		View action_chatMessages = menu.findItem(R.id.action_chatMessages).getActionView();
		tvUnreadChatMsgCount = (TextView)action_chatMessages.findViewById(R.id.tvUnreadChatMsgCount);
		action_chatMessages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatContactsFragment chatContactsFragment = new ChatContactsFragment();
				// Committing a transaction after the activity has saved its state throws, so the
				// tap is ignored in that case.
				if(! ((MainActivity) getActivity()).IsStateSaved())
				{
					getFragmentManager().beginTransaction().replace(R.id.content_frame, chatContactsFragment).addToBackStack(null).commit();
				}
			}
		});
		if(isAdded())
		{	
			int UnreadMessages = ChatUtil.GetUnreadMessagesCount(getActivity());
			UpdateUnreadMessageCount(UnreadMessages);
			ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
			actionBar.setTitle(getResources().getString(R.string.app_name));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		// Taps reach the action view's own click listener; returning true here only marks the item
		// as handled.
		case R.id.action_chatMessages:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

    @Subscribe
    public void ProfileUpdatedEvent(ProfileUpdatedEvent event){
        // Makes the next onCreateView fetch the request counts again.
        RefreshReqCount = true;
    }

    @Subscribe
    public void RefreshRequestCountEvent(RefreshRequestCountEvent event){
        RefreshReqCount = true;
    }

    //region Rx Subscribers
    private Subscriber<ApiResponse<List<Models.UserProfile>, Object>> SearchProfilesSubscriber()
	{
		return new Subscriber<ApiResponse<List<Models.UserProfile>, Object>>()
		{

			@Override
			public void onCompleted()
			{
				// Dismisses the shared mProgress for every page, although only page 1 showed it.
				DialogUtil.dismissProgress(mProgress);
				IsLoadingProfiles = false;
			}

			@Override
			public void onError(Throwable e)
			{
				DialogUtil.dismissProgress(mProgress);
				if (e instanceof RetrofitError)
					RestErrorHandler.HandleError((RetrofitError)e, getActivity());
				else
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				IsLoadingProfiles = false;
				Util.LogAnalyticsEvent(mTracker, EventTrackerClass, "SearchProfilesSubscriber_Error", e.getMessage(), 1);
			}

			@Override
			public void onNext(ApiResponse<List<Models.UserProfile>, Object> res)
			{
				// An empty page ends paging; on page 1 it means there are no matches, and the
				// dialog offers the search screen.
				if(res.Data.size() > 0){
					mUserProfiles.addAll(res.Data);
					mMatchedProfilesAdapter.notifyDataSetChanged();	
					// Prefetches images for at most the first 20 profiles of the page.
					for(int i = 0; i < 20 && i < res.Data.size(); i++){
						String ImageUrl = "mediumlarge/" + res.Data.get(i).PrimaryPic;
						ImageUtil.loadImageFromCDN(ImageUrl, null, null);
					}
					
				}else{
					HasMoreResults = false;
					if(CurrentPage == 1){
					DialogUtil.decisionAlert(getActivity(), null, getString(R.string.dlgNoMatches), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SearchFragment searchFragment = new SearchFragment();       
						    getFragmentManager().beginTransaction().replace(R.id.content_frame, searchFragment).addToBackStack("SearchFragment").commit();
						}
					}, getString(R.string.btnChangeSearchParams), getString(R.string.cancel));
					}
				}
				Util.LogAnalyticsEvent(mTracker, EventTrackerClass, "SearchProfilesSubscriber_Success", String.valueOf(res.Data.size()), 1);
			}
		};
	}

	private Subscriber<ApiResponse<Models.PendingRequestsDTO, Object>> GetPendingNewContactsRequestsSubscriber(final boolean IsStartNewChat)
	{
		return new Subscriber<ApiResponse<Models.PendingRequestsDTO, Object>>()
		{

			@Override
			public void onCompleted()	
			{	
				DialogUtil.dismissProgress(mProgress);
			}

			@Override
			public void onError(Throwable e)
			{
				DialogUtil.dismissProgress(mProgress);
				// A failure leaves the flag set so the next onCreateView retries the count
				// request.
				RefreshReqCount = true;
				Util.LogAnalyticsEvent(mTracker, EventTrackerClass, "GetPendingNewContactsRequestsSubscriber_Error", e.getMessage(), 1);
				// A chat tap that asked for the counts shows why no chat opened.
				if(IsStartNewChat)
				{
					if (e instanceof RetrofitError)
						RestErrorHandler.HandleError((RetrofitError)e, getActivity());
					else
						Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onNext(ApiResponse<Models.PendingRequestsDTO, Object> res)
			{
				// Counts are stored before the chat decision so the bar and the adapter show them
				// whichever branch follows.
				MaxRequests = (int) res.Data.MaxRequests;
				PendingReqProgress.setMax(MaxRequests);
				PendingRequests = (int) res.Data.PendingRequests;
				PendingReqProgress.setProgress(PendingRequests);
                TimeToNextRequestSeconds = res.Data.TimeToNextRequestSeconds;
				mMatchedProfilesAdapter.SetPendingRequestsData(MaxRequests, PendingRequests, TimeToNextRequestSeconds);
				if(IsStartNewChat)
				{	
					// Reads the profile on screen now, which can differ from the one shown when
					// the chat button was tapped.
					long ChatContact = mUserProfiles.get(jazzyViewPager.getCurrentItem()).UserId;
					// An existing contact opens at once and skips the refetch on the next view.
					if(ChatContactIds.contains(ChatContact))
					{
						RefreshReqCount = false;
						StartNewChat(ChatContact, mUserProfiles.get(jazzyViewPager.getCurrentItem()).FirstName);
					}
					else if(res.Data.TimeToNextRequestSeconds == 0 && PendingRequests > 0){
                        RefreshReqCount = true;
						StartNewChat(ChatContact, mUserProfiles.get(jazzyViewPager.getCurrentItem()).FirstName);
                    }
					else if(res.Data.TimeToNextRequestSeconds > 0 || PendingRequests == 0)
					{
						boolean IsProfileComplete = ProfileUtils.IsProfileComplete(MyProfile);
						String Message = String.format(getResources().getString(R.string.karma_reached), Util.GetHrsMinsSecs(res.Data.TimeToNextRequestSeconds, getActivity()));
						if(!IsProfileComplete)
						{
							Util.ShowCompleteProfileDialog(res.Data.TimeToNextRequestSeconds, getActivity(), mTracker, EventTrackerClass, getFragmentManager());
						}
						else
						{
							Util.ShowInviteFriendsDialog(res.Data.TimeToNextRequestSeconds, getActivity(), mTracker, EventTrackerClass, getFragmentManager());
						}
					}
				}
				else 
				{
					// The count-only fetch succeeded, so later views skip it until a bus event, a
					// failure or a chat opening sets the flag again.
					RefreshReqCount = false;
				}
			}
		};
	}
	//endregion
}
