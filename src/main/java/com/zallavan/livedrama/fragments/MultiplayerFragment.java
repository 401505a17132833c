/*
 * Shows a fixed list of four entries with the titles "2" to "5", and tapping one opens the
 * multiplayer screen with that title parsed as an integer. The list scrolls vertically in portrait
 * and horizontally in any other orientation, and onConfigurationChanged swaps the layout manager
 * when the orientation changes. Nothing is loaded from the network.
 */
package com.zallavan.livedrama.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallavan.livedrama.ads.AdManager;
import com.zallavan.livedrama.activities.HomeActivity;
import com.zallavan.livedrama.adapters.AppGridAdapter;
import com.zallavan.livedrama.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.livedrama.helper.KeyboardUtils;
import com.zallavan.livedrama.helper.Navigator;
import com.zallavan.livedrama.models.data.AppModel;
import com.zallavan.livedramb.R;

import java.util.ArrayList;

public class MultiplayerFragment extends Fragment {

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_multy_player, container, false);

        // Without an activity or configuration, the bare layout is returned and recyclerView stays
        // unset.
        if (getActivity() == null || getResources().getConfiguration() == null) return v;
        AdManager.showInterstitial(getContext(), getActivity());


        // Titles must be integer strings, because openApp parses them with Integer.parseInt; a
        // title such as "x" would throw NumberFormatException.
        ArrayList<AppModel> apps = new ArrayList<>();
        apps.add(new AppModel("2", null));
        apps.add(new AppModel("3", null));
        apps.add(new AppModel("4", null));
        apps.add(new AppModel("5", null));
        AppGridAdapter adapter = new AppGridAdapter(getActivity(), apps,
                model -> openApp(model));

        recyclerView = v.findViewById(R.id.recycle_view);
        // recyclerView must be assigned first, since updateLayoutManager calls methods on it.
        updateLayoutManager(getResources().getConfiguration().orientation);
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() == null) return;

        HomeActivity.getInstance().setToolbarTitle(getContext().getResources().getString(R.string.multiplayer));
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getContext() == null) return;
        // Replaces only the layout manager; the adapter and its four entries stay as they are.
        updateLayoutManager(newConfig.orientation);
    }

    private void openApp(AppModel m) {
        Navigator.openMultiPlayer(getActivity(), Integer.parseInt(m.getTitle()));
    }

    private void updateLayoutManager(int orientation) {
        // Only portrait is vertical; landscape and undefined orientations both get a horizontal
        // list.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

}
