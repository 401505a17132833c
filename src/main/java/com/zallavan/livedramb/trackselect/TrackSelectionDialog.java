/*
 * Shows a dialog with a tab for each player renderer that has audio, video or text tracks, letting
 * the user pick a quality or disable a renderer. When OK is pressed, the choice is applied to an
 * ExoPlayer DefaultTrackSelector. newInstance reads the selector's mapped track info and
 * parameters, and setupTracks creates a TrackSelectionFragment for each eligible renderer, storing
 * it by renderer index alongside its track type. Each fragment records the user's changes from its
 * TrackSelectionView, and the OK listener reads them back through isTrackSelected and getOverrides
 * to rebuild the selector parameters. The dialog and its tabs both retain their instances, so this
 * state, kept in fields rather than arguments, survives recreation.
 */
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

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.zallavan.livedramb.R;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog for selecting tracks.
 */
public final class TrackSelectionDialog extends DialogFragment {
    /**
     * Keyed by renderer index. Keys are inserted in ascending order, so valueAt(position) lines up
     * with trackTypes.get(position) for the pager.
     */
    private final SparseArray<TrackSelectionFragment> fragments = new SparseArray<>();
    /**
     * Holds the track type of each tab, in the same order as the fragments.
     */
    private final ArrayList<Integer> trackTypes = new ArrayList<>();
    private int titleRes;

    private DialogInterface.OnClickListener onClickListener;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Retaining the instance keeps the title and listeners set by setupTracks across configuration
     * changes, since they are not saved in the arguments bundle.
     */
    public TrackSelectionDialog() {
        setRetainInstance(true);
    }

    /**
     * Dialogs must be created here, because one made by the bare constructor has null listeners,
     * and onOkClick and onDismiss would throw. checkNotNull fails when the selector has no mapped
     * track info yet, for example before the player has prepared a source.
     */
    public static TrackSelectionDialog newInstance(
            DefaultTrackSelector trackSelector,
            DialogInterface.OnDismissListener onDismissListener) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        Assertions.checkNotNull(mappedTrackInfo);

        TrackSelectionDialog dialog = new TrackSelectionDialog();
        // These parameters are captured now, and the OK handler builds on this snapshot rather
        // than on what the selector holds when OK is pressed.
        DefaultTrackSelector.Parameters parametersBuilder = trackSelector.getParameters();

        setupTracks(
                dialog,
                R.string.message_quality,
                mappedTrackInfo,
                parametersBuilder,
                /* allowAdaptiveSelections= */ true,
                /* allowMultipleOverrides= */ false,
                (dialog1, which) -> {
                    DefaultTrackSelector.ParametersBuilder builder = parametersBuilder.buildUpon();
                    // Each renderer's override is cleared and its disabled flag reset. A renderer
                    // without a tab gets false from isTrackSelected and an empty list from
                    // getOverrides, so it ends up enabled with no override.
                    for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                        builder.clearSelectionOverrides(rendererIndex);
                        // isTrackSelected returns the fragment's disabled flag from
                        // TrackSelectionView, so true here disables the renderer.
                        builder.setRendererDisabled(
                                rendererIndex,
                                dialog.isTrackSelected(rendererIndex));
                        List<DefaultTrackSelector.SelectionOverride> overrides =
                                dialog.getOverrides(rendererIndex);
                        // Only the first override is applied, and the dialog is set up with
                        // multiple overrides turned off.
                        if (!overrides.isEmpty()) {
                            builder.setSelectionOverride(
                                    rendererIndex,
                                    mappedTrackInfo.getTrackGroups(rendererIndex),
                                    overrides.get(0));
                        }
                    }
                    // Nothing reaches the player until this single setParameters call with the
                    // assembled builder.
                    trackSelector.setParameters(builder);
                },
                onDismissListener
        );

        return dialog;
    }

    // Track types: 1 = audio, 2 = video, 3 = text.
    private static String getTitleText(Resources resources, int trackType) {
        // Throws for other types. Tabs only exist for types that pass isSupportedType, which
        // accepts the same three.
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
                                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                                    DefaultTrackSelector.Parameters parametersBuilder,
                                    boolean allowAdaptiveSelections,
                                    boolean allowMultipleOverrides,
                                    DialogInterface.OnClickListener onClickListener,
                                    DialogInterface.OnDismissListener onDismissListener) {
        dialog.titleRes = titleId;
        dialog.onClickListener = onClickListener;
        dialog.onDismissListener = onDismissListener;
        // Renderers with no track groups, or of another type, are skipped. Say renderer 0 is
        // video, renderer 1 has no groups and renderer 2 is audio: that gives fragments keyed 0
        // and 2 and trackTypes [2, 1], so tab 1 shows renderer 2 with the audio title.
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (hasTracks(mappedTrackInfo, i)) {
                int trackType = mappedTrackInfo.getRendererType(i);
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                TrackSelectionFragment trackSelectionFragment =
                        new TrackSelectionFragment();
                // Each tab starts from the current parameters: whether the renderer is disabled,
                // and its existing override for these track groups, if any.
                trackSelectionFragment.setup(
                        mappedTrackInfo,
                        i,
                        parametersBuilder.getRendererDisabled(i),
                        parametersBuilder.getSelectionOverride(i, trackGroupArray),
                        allowAdaptiveSelections,
                        allowMultipleOverrides);
                dialog.fragments.put(i, trackSelectionFragment);
                dialog.trackTypes.add(trackType);
            }
        }
    }

    /**
     * Accepts exactly the three types that getTitleText can give a title.
     */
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
        dismiss();
    }

    /**
     * Runs the submit listener with BUTTON_POSITIVE before dismissing. Cancel only dismisses, so
     * the selector is left unchanged.
     */
    private void onOkClick(View view) {
        onClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        dismiss();
    }

    private static boolean hasTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                                    int rendererIndex) {
        TrackGroupArray trackGroupArray =
                mappedTrackInfo.getTrackGroups(rendererIndex);
        // A renderer with no track groups gets no tab, even if its type is supported.
        if (trackGroupArray.length == 0) {
            return false;
        }
        int trackType = mappedTrackInfo.getRendererType(rendererIndex);
        return isSupportedType(trackType);
    }

    /**
     * Returns false for an index with no tab. Otherwise it returns the tab's isSelected field,
     * which holds the disabled flag.
     */
    public boolean isTrackSelected(int index) {
        TrackSelectionFragment trackSelectionFragment = fragments.get(index);
        return trackSelectionFragment != null
                && trackSelectionFragment.isSelected;
    }

    /**
     * An index with no tab yields an empty list. Otherwise it yields the fragment's current list,
     * which is replaced each time the user changes the selection.
     */
    public List<DefaultTrackSelector.SelectionOverride> getOverrides(int index) {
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

        // Pages are served through the child fragment manager, so the tab fragments belong to this
        // dialog.
        TrackPagerAdapter trackPagerAdapter = new TrackPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(trackPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With one tab or none, the tab strip is hidden and the single page is shown on its own.
        tabLayout.setVisibility(
                fragments.size() <= 1 ? View.GONE : View.VISIBLE);

        cancelButton.setOnClickListener(v -> onCancelClick(v));
        okButton.setOnClickListener(v -> onOkClick(v));
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        // Forwards each dismissal, whether from OK, Cancel or an outside touch, to the listener
        // given to newInstance.
        onDismissListener.onDismiss(dialogInterface);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the track selection theme overlay, and the title is the resource id stored by
        // setupTracks.
        final Dialog dialog =
                new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
        dialog.setTitle(titleRes);
        return dialog;
    }

    private final class TrackPagerAdapter extends FragmentPagerAdapter {

        public TrackPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // valueAt walks the SparseArray in ascending key order, matching the order of
            // trackTypes that getPageTitle uses.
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
            implements TrackSelectionView.TrackSelectionListener {
        private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
        private int rendererIndex;
        private boolean allowAdaptiveSelections;
        private boolean allowMultipleOverrides;

        /**
         * Holds the renderer-disabled flag, set by setup and by each selection change, and read by
         * the dialog on OK.
         */
        boolean isSelected;
        /**
         * Holds the overrides for this renderer, empty when there are none, and is replaced whole
         * on each change.
         */
        List<DefaultTrackSelector.SelectionOverride> overrides;

        public TrackSelectionFragment() {
            // Retaining the instance keeps the fields set by setup, which are not in arguments,
            // when the view is recreated.
            setRetainInstance(true);
        }

        @Override
        public void onTrackSelectionChanged(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
            // TrackSelectionView calls this on each user change, and it stores the new disabled
            // flag and override list for the dialog to read.
            this.isSelected = isDisabled;
            this.overrides = overrides;
        }

        public void setup(
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                int rendererIndex,
                boolean initialIsDisabled,
                DefaultTrackSelector.SelectionOverride initialOverride,
                boolean allowAdaptiveSelections,
                boolean allowMultipleOverrides) {
            this.mappedTrackInfo = mappedTrackInfo;
            this.rendererIndex = rendererIndex;
            this.isSelected = initialIsDisabled;
            // A null initial override becomes an empty list and any other becomes a one-element
            // list, so overrides is never null after setup.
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
            // The disable option lets the user turn this renderer off, and that choice feeds
            // isSelected.
            trackSelectionView.setShowDisableOption(true);
            trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
            trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
            // Tracks are listed widest first because the comparator reverses width order, so a
            // 1920-wide track comes before a 1280-wide one. The view starts from the state stored
            // by setup or by the last change.
            trackSelectionView.init(
                    mappedTrackInfo,
                    rendererIndex,
                    isSelected,
                    overrides,
                    (track1, track2) -> Integer.compare(track2.width, track1.width),
                    this);
            return rootView;
        }
    }
}
