package com.dralador.mobile.android.profile;

/**
 * Reports page changes, with whether the pager is going right, and reaching the last item.
 */
public interface ProfileBrowserCallbacks {
    void onPageScrolled(int position, boolean goingRight);
    void onLastItemReached();
}
