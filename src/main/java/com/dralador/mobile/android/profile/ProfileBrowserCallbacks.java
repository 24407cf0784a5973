package com.dralador.mobile.android.profile;

/**
 * Reports page changes, with whether the user's touch caused them, and reaching the last item.
 */
public interface ProfileBrowserCallbacks {
    void onPageScrolled(int position, boolean fromTouch);
    void onLastItemReached();
}
