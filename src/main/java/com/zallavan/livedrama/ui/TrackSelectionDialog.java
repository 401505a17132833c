/*
 * Shows a tabbed dialog for picking audio, video or text tracks and writes the choice back into
 * the given track selector. newInstance reads the mapped track info and current parameters from
 * the selector. setup then creates one TrackSelectionFragment for each renderer index that has
 * tracks of those types, keyed by that index. Each fragment hosts a TrackSelectionView that
 * reports edits into the fragment's disabled flag and overrides list. On OK, the positive listener
 * reads these through isDisabled and getOverrides for every renderer and hands a rebuilt builder
 * to the selector.
 */
package com.zallavan.livedrama.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

public final class TrackSelectionDialog extends DialogFragment {

  /**
   * Keyed by renderer index. Keys are added in increasing order, so pager position k matches
   * trackTypes entry k.
   */
  private final SparseArray<TrackSelectionFragment> fragments;
  private final ArrayList<Integer> trackTypes;

  private int titleRes;
  private DialogInterface.OnClickListener positiveListener;
  private DialogInterface.OnDismissListener dismissListener;

  /**
   * Retained so that the listeners, title and fragments set by setup, which live only in fields,
   * survive a configuration change.
   */
  public TrackSelectionDialog() {
    fragments = new SparseArray<>();
    trackTypes = new ArrayList<>();
    setRetainInstance(true);
  }

  public static TrackSelectionDialog newInstance(
      final f_2 trackSelector, DialogInterface.OnDismissListener onDismissListener) {
    j_2.a mappedTrackInfo = g_2.e(trackSelector.g());
    final TrackSelectionDialog dialog = new TrackSelectionDialog();
    final f_2.d_2 parameters = trackSelector.t();
    dialog.setup(R.string.message_quality,
        mappedTrackInfo,
        parameters,
        true,
        false,
        (dialog1, which) -> {
          f_2.e_2 builder = parameters.g();
          // Runs over every renderer index, not only those with tabs. An index without a fragment
          // gives isDisabled false and no overrides, so its overrides are only cleared.
          for (int i = 0; i < mappedTrackInfo.c(); i++) {
            builder.clearSelectionOverrides(i);
            builder.c0(i, dialog.isDisabled(i));
            List<f_2.f_3> overrides = dialog.getOverrides(i);
            if (!overrides.isEmpty()) {
              // Only the first override is passed to d0, together with that renderer's group
              // array.
              builder.d0(i, mappedTrackInfo.e(i), overrides.get(0));
            }
          }
          trackSelector.L(builder);
        },
        onDismissListener);
    return dialog;
  }

  // Track types: 1 is audio, 2 is video, 3 is text.
  private static String getTrackTitle(Resources resources, int trackType) {
    // Only types 1 to 3 reach here through the pager, because setup keeps only renderers that pass
    // isTrackType. Any other type throws.
    switch (trackType) {
      case 1:
        return resources.getString(R.string.exo_track_selection_title_audio);
      case 2:
        return resources.getString(R.string.exo_track_selection_title_video);
      case 3:
        return resources.getString(R.string.exo_track_selection_title_text);
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Configures the dialog.
   *
   * @param titleId The title of the dialog.
   * @param mappedTrackInfo The mapped track info for the tracks for which overrides may be selected.
   * @param initialParameters The track selector parameters whose current overrides are used to
   *     initialize the dialog.
   * @param allowAdaptiveSelections Whether adaptive selections (consisting of more than one track)
   *     can be made using the dialog.
   * @param allowMultipleOverrides Whether tracks from multiple track groups can be selected.
   * @param onClickListener Called when the dialog is completed.
   * @param onDismissListener Called when the dialog is dismissed.
   */
  private void setup(
      int titleId,
      j_2.a mappedTrackInfo,
      f_2.d_2 initialParameters,
      boolean allowAdaptiveSelections,
      boolean allowMultipleOverrides,
      DialogInterface.OnClickListener onClickListener,
      DialogInterface.OnDismissListener onDismissListener) {
    this.titleRes = titleId;
    this.positiveListener = onClickListener;
    this.dismissListener = onDismissListener;

    // For example, renderers 0 video and 1 audio, plus renderer 2 rejected by hasSupportedTracks,
    // give fragments under keys 0 and 1 and trackTypes [2, 1]. That makes two tabs, titled video
    // and audio.
    for (int i = 0; i < mappedTrackInfo.c(); i++) {
      if (hasSupportedTracks(mappedTrackInfo, i)) {
        int trackType = mappedTrackInfo.d(i);
        t0 trackGroupArray = mappedTrackInfo.e(i);
        TrackSelectionFragment trackSelectionFragment = new TrackSelectionFragment();
        // The fragment starts from the current parameters. j(i) becomes its initial disabled flag,
        // and v(i, trackGroupArray) becomes its single starting override, which may be null.
        trackSelectionFragment.configure(
            mappedTrackInfo,
            i,
            initialParameters.j(i),
            initialParameters.v(i, trackGroupArray),
            allowAdaptiveSelections,
            allowMultipleOverrides);
        fragments.put(i, trackSelectionFragment);
        trackTypes.add(trackType);
      }
    }
  }

  private static boolean isTrackType(int trackType) {
    return trackType == 2
        || trackType == 1
        || trackType == 3;
  }

  /**
   * Cancel only calls l(), so the positive listener never runs and no overrides are written back.
   */
  private void onCancelClicked(View v) {
    l();
  }

  private void onOkClicked(View v) {
    positiveListener.onClick(o(), DialogInterface.BUTTON_POSITIVE);
    l();
  }

  private static boolean hasSupportedTracks(j_2.a mappedTrackInfo, int rendererIndex) {
    t0 trackGroupArray = mappedTrackInfo.e(rendererIndex);
    // A renderer whose group array has l equal to 0 gets no tab, whatever its type.
    if (trackGroupArray.l == 0) {
      return false;
    }
    int trackType = mappedTrackInfo.d(rendererIndex);
    return isTrackType(trackType);
  }

  /**
   * Renderers without a fragment report false, so the OK handler treats them as enabled.
   */
  public boolean isDisabled(int rendererIndex) {
    TrackSelectionFragment fragment = fragments.get(rendererIndex);
    return fragment != null && fragment.disabled;
  }

  public List<f_2.f_3> getOverrides(int rendererIndex) {
    TrackSelectionFragment fragment = fragments.get(rendererIndex);
    // Never returns null. A missing fragment gives an immutable empty list; otherwise the
    // fragment's current list is returned as is.
    return fragment == null ? Collections.emptyList() : fragment.overrides;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.track_selection_dialog, container, false);
    TabLayout tabLayout = view.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = view.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = view.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = view.findViewById(R.id.track_selection_dialog_ok_button);
    TrackSelectionDialog.TrackPagerAdapter adapter = new TrackSelectionDialog.TrackPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(adapter);
    tabLayout.setupWithViewPager(viewPager);
    // With a single renderer the tab strip is hidden, and the pager alone shows the one page.
    tabLayout.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
    cancelButton.setOnClickListener(v -> onCancelClicked(v));
    okButton.setOnClickListener(v -> onOkClicked(v));
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The dismiss listener passed to newInstance runs after the superclass handling.
    dismissListener.onDismiss(dialog);
  }
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Supplies only the window, theme and title. The content comes from onCreateView.
    AppCompatDialog dialog =
        new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
    dialog.setTitle(titleRes);
    return dialog;
  }

  // Internal classes.

  private final class TrackPagerAdapter extends s {

    public TrackPagerAdapter(FragmentManager fm) {
      super(fm);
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
      // Position indexes trackTypes directly, relying on the order kept by setup.
      return getTrackTitle(getResources(), trackTypes.get(position));
    }
  }

  /**
   * One page per renderer. The outer dialog reads the package-private disabled and overrides
   * fields directly when OK is pressed.
   */
  public static final class TrackSelectionFragment extends Fragment implements TrackSelectionView.TrackSelectionListener {

    List<f_2.f_3> overrides;
    boolean disabled;
    private j_2.a trackGroups;
    private int trackIndex;
    private boolean allowAdaptiveSelections;
    private boolean allowMultipleOverrides;

    /**
     * Retained like the dialog, since the state set by configure lives only in fields.
     */
    public TrackSelectionFragment() {
      setRetainInstance(true);
    }

    // TrackSelectionView.TrackSelectionListener implementation.

    @Override
    public void onTrackSelectionChanged(boolean isDisabled, List<f_2.f_3> overrides) {
      // Replaces rather than merges, so getOverrides returns the latest list from the view.
      this.disabled = isDisabled;
      this.overrides = overrides;
    }

    public void configure(
        j_2.a trackGroups,
        int trackIndex,
        boolean initialIsDisabled,
        @Nullable f_2.f_3 override,
        boolean allowAdaptiveSelections,
        boolean allowMultipleOverrides) {
      this.trackGroups = trackGroups;
      this.trackIndex = trackIndex;
      this.disabled = initialIsDisabled;
      // Holds zero or one override, and both list forms are immutable.
      this.overrides =
          override == null ? Collections.emptyList() : Collections.singletonList(override);
      this.allowAdaptiveSelections = allowAdaptiveSelections;
      this.allowMultipleOverrides = allowMultipleOverrides;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
      TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
      // The view offers a disable option, and that choice comes back as isDisabled in
      // onTrackSelectionChanged.
      trackSelectionView.setShowDisableOption(true);
      trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
      // The comparator orders formats by q in descending order, for example q 5 before q 3. This
      // fragment is the listener that receives edits.
      trackSelectionView.init(
          trackGroups,
          trackIndex,
          disabled,
          overrides,
          (format1, format2) -> Integer.compare(format2.q, format1.q),
          /* trackSelectionListener= */ this);
      return rootView;
    }
  }
}
