/*
 * Supplies the pages of a fragment pager. getItem builds a new fragment for index 0, 1 or 2, and
 * getCount reports the tab count fixed at construction.
 */
package com.dralador.mobile.android.search;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

public class SearchTabsAdapter extends FragmentStatePagerAdapter
{
    /**
     * Returned as the page count. getItem returns null for any index above 2, so this must stay at
     * 3 or less.
     */
    int TabsCount;
    public SearchTabsAdapter(FragmentManager fm, int tabsCount)
    {
        super(fm);
        TabsCount = tabsCount;
    }

    @Override
    public Fragment getItem(int index)
    {
        Fragment fragment = null;
        // A new fragment is built on each call. FragmentStatePagerAdapter calls getItem only when
        // it has no saved instance for that page.
        switch (index) {
            case 0:
                fragment = new BasicSearchFragment();
                break;
            case 1:
                fragment = new AdvancedSearchFragment();
                break;
            case 2:
                fragment = new LocationSearchFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount()
    {
        return TabsCount;
    }
}
