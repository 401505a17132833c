package com.zallavan.livedramb.trackselect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.i_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.d_2;
import androidx.fragment.app.n;
import androidx.fragment.app.s;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.zallavan.livedramb.R;

import e.e.a.b.b3.t0;
import e.e.a.b.d3.f_2;
import e.e.a.b.d3.j_2;
import e.e.a.b.f3.g_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog for selecting tracks.
 */
public final class TrackSelectionDialog extends d_2 {
    private final SparseArray<TrackSelectionFragment> fragments = new SparseArray<>();
    private final ArrayList<Integer> trackTypes = new ArrayList<>();
    private int titleRes;

    private DialogInterface.OnClickListener onClickListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public TrackSelectionDialog() {
        setRetainInstance(true);
    }

    public static TrackSelectionDialog newInstance(
            f_2 trackSelector,
            DialogInterface.OnDismissListener onDismissListener) {
        j_2.a mappedTrackInfo = trackSelector.g();
        g_2.e(mappedTrackInfo);

        TrackSelectionDialog dialog = new TrackSelectionDialog();
        f_2.d_2 parametersBuilder = trackSelector.t();

        setupTracks(
                dialog,
                R.string.message_quality,
                mappedTrackInfo,
                parametersBuilder,
                /* allowAdaptiveSelections= */ true,
                /* allowMultipleOverrides= */ false,
                (dialog1, which) -> {
                    f_2.e_2 builder = parametersBuilder.g();
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.c(); rendererIndex++) {
                        com.zallavan.livedramb.R(rendererIndex);
                        builder.c0(
                                rendererIndex,
                                dialog.isTrackSelected(rendererIndex));
                        List<f_2.f_3> overrides =
                                dialog.getOverrides(rendererIndex);
                        if (!overrides.isEmpty()) {
                            builder.d0(
                                    rendererIndex,
                                    mappedTrackInfo.e(rendererIndex),
                                    overrides.get(0));
                        }
                    }
                    trackSelector.L(builder);
                },
                onDismissListener
        );

        return dialog;
    }

    // Track types: 1 = audio, 2 = video, 3 = text.
    private static String getTitleText(Resources resources, int trackType) {
        switch (trackType) {
            case 2:
                return resources.getString(R.string.exo_track_selection_title_video);
            case 1:
                return resources.getString(R.string.exo_track_selection_title_audio);
            case 3:
                return resources.getString(R.string.exo_track_selection_title_text);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Sets the dialog's title and listeners and adds a tab for each renderer with supported tracks.
     *
     * @param dialog                    The dialog to set up.
     * @param titleId                   The resource id of the dialog title.
     * @param mappedTrackInfo           The track info used to populate the dialog.
     * @param parametersBuilder         The current selector parameters, read for the initial selection.
     * @param allowAdaptiveSelections   Whether adaptive selections are allowed.
     * @param allowMultipleOverrides    Whether multiple overrides are allowed.
     * @param onClickListener           Called when the dialog is submitted.
     * @param onDismissListener         Called when the dialog is dismissed.
     */
    private static void setupTracks(TrackSelectionDialog dialog,
                                    int titleId,
                                    j_2.a mappedTrackInfo,
                                    f_2.d_2 parametersBuilder,
                                    boolean allowAdaptiveSelections,
                                    boolean allowMultipleOverrides,
                                    DialogInterface.OnClickListener onClickListener,
                                    DialogInterface.OnDismissListener onDismissListener) {
        dialog.titleRes = titleId;
        dialog.onClickListener = onClickListener;
        dialog.onDismissListener = onDismissListener;
        for (int i = 0; i < mappedTrackInfo.c(); i++) {
            if (hasTracks(mappedTrackInfo, i)) {
                int trackType = mappedTrackInfo.d(i);
                t0 trackGroupArray = mappedTrackInfo.e(i);
                TrackSelectionFragment trackSelectionFragment =
                        new TrackSelectionFragment();
                trackSelectionFragment.setup(
                        mappedTrackInfo,
                        i,
                        parametersBuilder.j(i),
                        parametersBuilder.v(i, trackGroupArray),
                        allowAdaptiveSelections,
                        allowMultipleOverrides);
                dialog.fragments.put(i, trackSelectionFragment);
                dialog.trackTypes.add(trackType);
            }
        }
    }

    private static boolean isSupportedType(int trackType) {
        switch (trackType) {
            case 2:
            case 1:
            case 3:
                return true;
            default:
                return false;
        }
    }

    private void onCancelClick(View view) {
        l();
    }

    private void onOkClick(View view) {
        onClickListener.onClick(o(), DialogInterface.BUTTON_POSITIVE);
        l();
    }

    private static boolean hasTracks(j_2.a mappedTrackInfo,
                                    int rendererIndex) {
        t0 trackGroupArray =
                mappedTrackInfo.e(rendererIndex);
        if (trackGroupArray.l == 0) {
            return false;
        }
        int trackType = mappedTrackInfo.d(rendererIndex);
        return isSupportedType(trackType);
    }

    public boolean isTrackSelected(int index) {
        TrackSelectionFragment trackSelectionFragment = fragments.get(index);
        return trackSelectionFragment != null
                && trackSelectionFragment.isSelected;
    }

    public List<f_2.f_3> getOverrides(int index) {
        TrackSelectionFragment trackSelectionFragment = fragments.get(index);
        return trackSelectionFragment == null
                ? Collections.emptyList()
                : trackSelectionFragment.overrides;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.track_selection_dialog, container, false);
        TabLayout tabLayout =
                dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager =
                dialogView.findViewById(R.id.track_selection_dialog_view_pager);
        Button cancelButton =
                dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
        Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);

        TrackPagerAdapter trackPagerAdapter = new TrackPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(trackPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(
                fragments.size() <= 1 ? View.GONE : View.VISIBLE);

        cancelButton.setOnClickListener(v -> onCancelClick(v));
        okButton.setOnClickListener(v -> onOkClick(v));
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        onDismissListener.onDismiss(dialogInterface);
    }

    @Override
    public Dialog q(Bundle savedInstanceState) {
        final Dialog dialog =
                new i_2(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
        dialog.setTitle(titleRes);
        return dialog;
    }

    private final class TrackPagerAdapter extends s {

        public TrackPagerAdapter(n fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.valueAt(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitleText(getResources(), trackTypes.get(position));
        }
    }

    /**
     * Fragment to show a track selection in tab of the track selection dialog.
     */
    public static final class TrackSelectionFragment extends Fragment
            implements TrackSelectionView.d_2 {
        private j_2.a mappedTrackInfo;
        private int rendererIndex;
        private boolean allowAdaptiveSelections;
        private boolean allowMultipleOverrides;

        boolean isSelected;
        List<f_2.f_3> overrides;

        public TrackSelectionFragment() {
            setRetainInstance(true);
        }

        @Override
        public void c(boolean isDisabled, List<f_2.f_3> overrides) {
            this.isSelected = isDisabled;
            this.overrides = overrides;
        }

        public void setup(
                j_2.a mappedTrackInfo,
                int rendererIndex,
                boolean initialIsDisabled,
                f_2.f_3 initialOverride,
                boolean allowAdaptiveSelections,
                boolean allowMultipleOverrides) {
            this.mappedTrackInfo = mappedTrackInfo;
            this.rendererIndex = rendererIndex;
            this.isSelected = initialIsDisabled;
            this.overrides = initialOverride == null
                    ? Collections.emptyList()
                    : Collections.singletonList(initialOverride);
            this.allowAdaptiveSelections = allowAdaptiveSelections;
            this.allowMultipleOverrides = allowMultipleOverrides;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
            TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
            trackSelectionView.setShowDisableOption(true);
            trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
            trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
            trackSelectionView.d(
                    mappedTrackInfo,
                    rendererIndex,
                    isSelected,
                    overrides,
                    (track1, track2) -> Integer.compare(track2.q, track1.q),
                    this);
            return rootView;
        }
    }
}
