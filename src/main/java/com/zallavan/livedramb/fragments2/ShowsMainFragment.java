/*
 * Hosts four tabs in a ViewPager2 whose pages come from MainPagerAdapter, with labels set by
 * setTabTitle through a TabLayoutMediator. Page and label positions must line up: 0 series, 1
 * smart search, 2 favourites, 3 history. It also asks the dialogs2 DialogLauncher to fill the mod
 * bar frame.
 */
package com.zallavan.livedramb.fragments2;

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
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.dialogs2.DialogLauncher;

public class ShowsMainFragment extends Fragment {

    ViewPager2 viewPager;
    MainPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_shows_main, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The adapter is bound to this fragment, so the tab pages live in its child fragment
        // manager.
        pagerAdapter = new ShowsMainFragment.MainPagerAdapter(this);
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> setTabTitle(tab, position)
        ).attach();
        // Fills the mod bar container in this layout, using the activity's fragment manager.
        DialogLauncher.showModBar(getActivity(), (FrameLayout) view.findViewById(R.id.mod_bar_framelayout), requireActivity().getSupportFragmentManager());
    }

    /**
     * Labels must follow the same order as createFragment; a position outside 0 to 3 would get no
     * text.
     */
    private void setTabTitle(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0 -> tab.setText(getText(R.string.series));
            case 1 -> tab.setText(getText(R.string.message_search));
            case 2 -> tab.setText(getText(R.string.favourites));
            case 3 -> tab.setText(getText(R.string.history));
        }
    }

    /**
     * FragmentStateAdapter creates each page on demand when ViewPager2 asks for its position.
     */
    private static class MainPagerAdapter extends FragmentStateAdapter {
        public MainPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new SeriesFragment();
                case 1:
                    return new SmartSearchFragment();
                // Favourites reuse ShowsFragment, told which list to show through the "type"
                // argument.
                case 2: {
                    Bundle args = new Bundle();
                    args.putString("type", "KEY_FAVOURITE_SHOWS");
                    Fragment f = new ShowsFragment();
                    f.setArguments(args);
                    return f;
                }
                case 3:
                    return new HistoryFragment();
                // Reached only for positions outside 0 to 3, which getItemCount never produces.
                default:
                    return new SeriesFragment();
            }
        }

        @Override
        public int getItemCount() {
            // Has to match the four cases in createFragment and setTabTitle.
            return 4;
        }
    }
}
