/*
 * Supplies the pages of a swipeable pager of matched user profiles, building one card per entry in
 * the profile list. instantiateItem inflates a card, fills in name, age, location, lifestyle
 * icons, height, weight and photo count, hides any row whose data is missing, and registers the
 * card with the JazzyViewPager. As pages are built, it tells the ProfileBrowserCallbacks listener
 * when the last profile has been reached and which way the pager is moving. Tapping a card opens
 * UserProfileFragment with that profile and the request figures last set through
 * SetPendingRequestsData.
 */
package com.dralador.mobile.android.profile;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dralador.mobile.android.MainActivity;
import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.ImageUtil;
import com.dralador.mobile.android.common.SquareImageView;
import com.dralador.mobile.android.common.jazzypager.JazzyViewPager;
import com.dralador.mobile.android.common.jazzypager.OutlineContainer;
import com.dralador.mobile.android.fonts.FontAwesomeTextView;

import java.util.List;

public class MatchedProfilesAdapter extends PagerAdapter {
    /**
     * Holds the caller's list itself, not a copy; getCount and every card read it live, so the
     * pager must be told when the caller changes it.
     */
    List<Models.UserProfile> mUserProfiles = null;
    private Context mContext;
    JazzyViewPager mJazzyViewPager;
    /**
     * Position of the page instantiated most recently, used to derive the scroll direction; it
     * starts at 0.
     */
    private int PreviousPosition = 0;
    private ProfileBrowserCallbacks mProfileBrowserCallbacks;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * These three request figures are passed unchanged to every profile opened from a card, and
     * they stay zero until SetPendingRequestsData is called.
     */
    private int mMaxRequests = 0;
    private int mPendingRequests = 0;
    private long mTimeToNextRequestSeconds = 0;

    public MatchedProfilesAdapter(Context context, List<Models.UserProfile> MatchedProfiles, JazzyViewPager jvp, ProfileBrowserCallbacks ProfileBrowserCallbacksListener) {
        mContext = context;
        mUserProfiles = MatchedProfiles;
        mJazzyViewPager = jvp;
        mProfileBrowserCallbacks = ProfileBrowserCallbacksListener;
        // One options set is shared by every card: images scale exactly to the view, missing URLs
        // and failed loads fall back to the default image, results are cached in memory and on
        // disk, and bitmaps decode as RGB_565, which uses half the memory of ARGB_8888.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void SetPendingRequestsData(int MaxRequests, int PendingRequests, long TimeToNextRequestSeconds) {
        mMaxRequests = MaxRequests;
        mPendingRequests = PendingRequests;
        mTimeToNextRequestSeconds = TimeToNextRequestSeconds;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String ImageUrl;
        View ProfileContainer = LayoutInflater.from(container.getContext()).inflate(
                R.layout.matched_profile_item, container, false);
        final SquareImageView ProfilePic = (SquareImageView) ProfileContainer.findViewById(R.id.profile_viewpager_photo);

        ProfileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fragment transaction committed after the activity has saved its state throws
                // an exception, so taps in that window are ignored.
                if(!((MainActivity) mContext).IsStateSaved()) {
                    // Open the selected user's profile in the activity's content frame
                    Bundle bundle = new Bundle();
                    // The profile goes into the bundle as a Serializable, picked by the position
                    // that was captured when this card was built.
                    bundle.putSerializable("UserProfile", mUserProfiles.get(position));
                    bundle.putInt("MaxRequests", mMaxRequests);
                    bundle.putInt("PendingRequests", mPendingRequests);
                    bundle.putLong("TimeToNextRequestSeconds", mTimeToNextRequestSeconds);
                    Fragment userProfileFragment = new UserProfileFragment();
                    userProfileFragment.setArguments(bundle);
                    ((AppCompatActivity)mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, userProfileFragment)
                            .addToBackStack(mContext.getResources().getString(R.string.title_user_profile))
                            .commit();
                }
            }
        });

        if (mUserProfiles.get(position).PrimaryPic != null) {
            // The image is fetched from the CDN under the mediumlarge prefix; without a primary
            // picture, no load is started for this card.
            ImageUrl = "mediumlarge/" + mUserProfiles.get(position).PrimaryPic;
            ImageUtil.displayImageFromCDN(ImageUrl, mDisplayImageOptions, ProfilePic);
        }
        TextView NameNAge = (TextView) ProfileContainer.findViewById(R.id.NameNAge);
        TextView Location = (TextView) ProfileContainer.findViewById(R.id.Location);
        TextView PicCount = (TextView) ProfileContainer.findViewById(R.id.PicCount);
        TextView Height = (TextView) ProfileContainer.findViewById(R.id.Height);
        TextView Weight = (TextView) ProfileContainer.findViewById(R.id.Weight);
        FontAwesomeTextView IconHeight = (FontAwesomeTextView) ProfileContainer.findViewById(R.id.IconHeight);
        FontAwesomeTextView IconCamera = (FontAwesomeTextView) ProfileContainer.findViewById(R.id.IconCamera);
        FontAwesomeTextView IconWeight = (FontAwesomeTextView) ProfileContainer.findViewById(R.id.IconWeight);
        FontAwesomeTextView IconGlass = (FontAwesomeTextView) ProfileContainer.findViewById(R.id.IconGlass);
        FontAwesomeTextView IconMapMarker = (FontAwesomeTextView) ProfileContainer.findViewById(R.id.MapMarker);
        TextView IconSmokes = (TextView) ProfileContainer.findViewById(R.id.IconSmokes);
        // The fontello typeface is read from assets again for every card that is built.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontello.ttf");
        IconSmokes.setTypeface(typeface);

        // Name & Age
        NameNAge.setText(mUserProfiles.get(position).FirstName);
        // With FirstName "Sam" and Age 30, the label becomes "Sam, 30"; a null Age leaves just the
        // name.
        if (mUserProfiles.get(position).Age != null)
            NameNAge.setText(NameNAge.getText().toString() + ", " + mUserProfiles.get(position).Age);

        // Address
        String Loc = null;
        // City and Country are joined with a comma only when City is non-empty: "Rome" and "Italy"
        // give "Rome, Italy", an empty City with "Italy" gives "Italy", and when both are null the
        // row and its marker are hidden.
        if (mUserProfiles.get(position).City != null)
            Loc = mUserProfiles.get(position).City;
        if (mUserProfiles.get(position).Country != null) {
            if (Loc != null && !Loc.equals(""))
                Loc = Loc + ", ";
            Loc = (Loc != null ? Loc : "") + mUserProfiles.get(position).Country;
        }
        if (Loc == null) {
            Location.setVisibility(View.GONE);
            IconMapMarker.setVisibility(View.GONE);
        } else
            Location.setText(Loc);

        // Smokes
        if (mUserProfiles.get(position).Smokes == Models.Smokes.Occassionaly || mUserProfiles.get(position).Smokes == Models.Smokes.Yes)
            IconSmokes.setVisibility(View.VISIBLE);
        else
            IconSmokes.setVisibility(View.GONE);

        // Drinks
        if (mUserProfiles.get(position).Drinks == Models.Drinks.Occassionaly || mUserProfiles.get(position).Drinks == Models.Drinks.Yes)
            IconGlass.setVisibility(View.VISIBLE);
        else
            IconGlass.setVisibility(View.GONE);

        //Height
        if (mUserProfiles.get(position).Height != null && mUserProfiles.get(position).Height != 0) {
            // Converts centimetres to whole feet and inches by truncation. For 180 cm, about 70.87
            // inches, subtracting the remainder 10.87 leaves 60, which gives 5 feet. Truncating to
            // 70 and taking 70 % 12 gives 10 inches, so the label reads 5' 10".
            double TotalInches = mUserProfiles.get(position).Height / 2.54;
            int Feet = (int) (TotalInches - (TotalInches % 12)) / 12;
            int Inches = (int) (TotalInches) % 12;
            Height.setText(Feet + "' " + Inches + "\"");
        } else {
            IconHeight.setVisibility(View.GONE);
            Height.setVisibility(View.GONE);
        }

        //Weight
        if (mUserProfiles.get(position).Weight != null && mUserProfiles.get(position).Weight != 0) {
            // The weight is shown as stored with a kg label; a null or zero value hides it along
            // with its icon.
            Weight.setText(mUserProfiles.get(position).Weight + " kg");
        } else {
            IconWeight.setVisibility(View.GONE);
            Weight.setVisibility(View.GONE);
        }

        // Photo Count
        if (mUserProfiles.get(position).Photos == null || mUserProfiles.get(position).Photos.size() == 0) {
            // A null or empty photo list hides both the camera icon and the count.
            IconCamera.setVisibility(View.GONE);
            PicCount.setVisibility(View.GONE);
        } else {
            PicCount.setText(String.valueOf(mUserProfiles.get(position).Photos.size()));
        }

        container.addView(ProfileContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Besides being added to the container, the card is handed to the pager under its
        // position.
        mJazzyViewPager.setObjectForPosition(ProfileContainer, position);

        // ViewPager builds pages ahead of the one shown, so this fires when the last card is
        // created, which can happen before the user reaches it.
        if (position == mUserProfiles.size() - 1 && mProfileBrowserCallbacks != null)
            mProfileBrowserCallbacks.onLastItemReached();

        // Direction compares against the last instantiated position, not the visible page:
        // building 4 after 3 reports true, while building 2 after 4 reports false.
        if (mProfileBrowserCallbacks != null)
            mProfileBrowserCallbacks.onPageScrolled(position, position > PreviousPosition);
        PreviousPosition = position;

        return ProfileContainer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The object returned by instantiateItem is the card view itself, so it is removed
        // directly.
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return mUserProfiles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // For an OutlineContainer, the page object is compared with its first child; any other
        // view must be the object itself.
        if (view instanceof OutlineContainer) {
            return ((OutlineContainer) view).getChildAt(0) == obj;
        } else {
            return view == obj;
        }
    }
}
