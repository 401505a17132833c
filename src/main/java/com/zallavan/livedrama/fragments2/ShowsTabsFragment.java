/*
 * Hosts four pages in a ViewPager2, in tab order series, search, favourites and history, and links
 * them to a TabLayout through TabLayoutMediator. ShowsPagerAdapter creates each page's fragment
 * when it is needed, and configureTab titles the tab at the same position. The two switches and
 * getItemCount must therefore agree on order and count. The view also gets a bar placed into
 * mod_bar_framelayout by DialogNavigator.showModBar.
 */
package com.zallavan.livedrama.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zallavan.livedrama.dialogs.DialogNavigator;
import com.zallavan.livedramb.R;

public class ShowsTabsFragment extends Fragment {
    ShowsPagerAdapter pagerAdapter;
    ViewPager2 pager;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shows_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        pagerAdapter = new ShowsPagerAdapter(this);
        pager = view.findViewById(R.id.pager);

        pager.setAdapter(pagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // The mediator calls configureTab with each tab and its position to set the tab titles.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, pager,
                (tab, position) -> configureTab(tab, position)
        );

        tabLayoutMediator.a();

        DialogNavigator.showModBar(
                getActivity(), (FrameLayout) view.findViewById(R.id.mod_bar_framelayout),
                requireActivity().getSupportFragmentManager());
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        // getItemCount returns 4, so only positions 0 to 3 reach this switch; any other position
        // would leave its tab without a title.
        switch (position) {
            case 0:
                tab.r(getText(R.string.series));
                break;
            case 1:
                tab.r(getText(R.string.message_search));
                break;
            case 2:
                tab.r(getText(R.string.favourites));
                break;
            case 3:
                tab.r(getText(R.string.history));
                break;
        }
    }

    private static class ShowsPagerAdapter extends FragmentStateAdapter {
        public ShowsPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {

            // Position 0 and any position without a case fall to default and get a SeriesFragment.
            switch (position) {
                case 1:
                    return new SmartSearchFragment();
                case 2:
                    // The favourites page is a ShowsFragment given a "type" argument of
                    // "KEY_FAVOURITE_SHOWS" through its arguments Bundle.
                    Bundle favouriteShowsTab_arg = new Bundle();
                    favouriteShowsTab_arg.putString("type", "KEY_FAVOURITE_SHOWS");
                    Fragment favouriteShowsFragment = new ShowsFragment();
                    favouriteShowsFragment.setArguments(favouriteShowsTab_arg);
                    return favouriteShowsFragment;
                case 3:
                    return new HistoryFragment();
                default:
                    return new SeriesFragment();
            }

        }

        @Override
        public int getItemCount() {
            // Must match the cases in configureTab and createFragment.
            return 4;
        }
    }
}
