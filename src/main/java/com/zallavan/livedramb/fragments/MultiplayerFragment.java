/*
 * Shows a list of four entries titled 2 to 5 and, when one is tapped, passes its number to
 * Navigator.openMultiPlayer. The list scrolls vertically in portrait and horizontally otherwise;
 * onCreateView sets this from the current configuration, and onConfigurationChanged resets it when
 * the orientation changes while the view is kept. Each time the view is created an interstitial is
 * requested, and each resume sets the action bar title and hides the keyboard.
 */
package com.zallavan.livedramb.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.ads.AdHelper;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedramb.adapter.AppGridAdapter;
import com.zallavan.livedramb.models.data.AppModel;
import com.zallavan.livedramb.util.Navigator;
import com.zallavan.livedramb.util.KeyboardUtils;

import java.util.ArrayList;

public class MultiplayerFragment extends Fragment {

    private RecyclerView recyclerView;

    private void onAppClicked(AppModel app) {
        // Titles are made with Integer.toString in onCreateView, so parseInt gets the same number
        // back, e.g. title "3" gives 3.
        Navigator.openMultiPlayer(getActivity(), Integer.parseInt(app.getTitle()));
    }

    /**
     * Any orientation other than portrait, including an undefined one, gets the horizontal layout.
     */
    private void updateLayoutManager(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() == null) return;
        updateLayoutManager(newConfig.orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_multy_player, container, false);

        if (getActivity() == null || getResources().getConfiguration() == null) return root;

        AdHelper.showInterstitial(getContext(), getActivity());

        ArrayList<AppModel> apps = new ArrayList<>();
        // The bound is inclusive, giving four entries, 2, 3, 4 and 5, each with a null second
        // argument.
        for (int i = 2; i <= 5; i++) {
            apps.add(new AppModel(Integer.toString(i), null));
        }

        AppGridAdapter appAdapter = new AppGridAdapter(getActivity(), apps, this::onAppClicked);
        recyclerView = root.findViewById(R.id.recycle_view);
        // recyclerView must be assigned before this call, since updateLayoutManager uses it.
        updateLayoutManager(getResources().getConfiguration().orientation);
        recyclerView.setAdapter(appAdapter);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null) return;
        HomeActivity.getInstance().setActionBarTitle(getContext().getResources().getString(R.string.multiplayer));
        KeyboardUtils.hideKeyboard(getActivity());
    }
}
