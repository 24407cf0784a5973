package com.dralador.mobile.android.search;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralador.mobile.android.R;
import com.dralador.mobile.android.common.AppPreferences;
import com.dralador.mobile.android.profile.Models;

/**
 * The search screen: the basic, advanced and location tabs of SearchTabsAdapter in a pager. Each
 * tab saves its own changes and notifies the hosting activity.
 */
public class SearchFragment extends Fragment {

    TabLayout tabs;
    ViewPager searchPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        searchPager = (ViewPager) view.findViewById(R.id.searchPager);

        // The tab pages are child fragments, so they live and die with this screen.
        searchPager.setAdapter(new SearchTabsAdapter(getChildFragmentManager(), 3));

        // The adapter has no page titles, so the tabs are added here and kept in step with the pager.
        tabs.addTab(tabs.newTab().setText(R.string.tab_basic));
        tabs.addTab(tabs.newTab().setText(R.string.tab_advanced));
        tabs.addTab(tabs.newTab().setText(R.string.tab_location));
        searchPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(searchPager));
        // Each tab saves its whole copy of the preferences, and the pager keeps the neighbour
        // tabs alive, so on a tab change the live tabs take one fresh copy of the saved ones.
        searchPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Models.SearchPreferences saved = new AppPreferences(getActivity()).getSearchPreferences();
                for (Fragment tab : getChildFragmentManager().getFragments()) {
                    if (tab instanceof BasicSearchFragment) ((BasicSearchFragment) tab).mSearchPreferences = saved;
                    if (tab instanceof AdvancedSearchFragment) ((AdvancedSearchFragment) tab).mSearchPreferences = saved;
                    if (tab instanceof LocationSearchFragment) ((LocationSearchFragment) tab).mSearchPreferences = saved;
                }
            }
        });

        getActivity().setTitle(R.string.title_search);
        return view;
    }
}
