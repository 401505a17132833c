/*
 * Bottom sheet that hosts a LiveFragment as a child, passing on the media type and multi-player
 * frame from its own arguments. The OK button or a CloseLiveFragmentDialog event on EventBus
 * closes it. On dismiss it clears DialogLauncher's static reference and posts an event of that
 * same type carrying its frame. It subscribes to events only between onStart and onStop.
 */
package com.zallavan.livedramb.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.fragments.LiveFragment;
import com.zallavan.livedramb.models.event.CloseLiveFragmentDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveFragmentDialog extends BottomSheetDialogFragment {
    /**
     * Defaults used when the arguments lack the keys: media type "tv" and frame 0. Both are
     * forwarded unchanged to the child and to the close event.
     */
    private String mediaType = "tv";
    private int multiPlayerFrame = 0;
    private void onOkClick(View view) {
        dismiss();
    }

    private void onCloseEvent() {
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.dialog_live_fragment, container, false);

        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("type")) {
                mediaType = b.getString("type");
            }

            if (b.containsKey("KEY_MULTY_PLAYER_FRAME")) {
                multiPlayerFrame = b.getInt("KEY_MULTY_PLAYER_FRAME");
            }
        }

        // The child is added only on first creation. After recreation the child fragment manager
        // restores the existing LiveFragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            final Fragment fragment = new LiveFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", mediaType);
            bundle.putInt("KEY_MULTY_PLAYER_FRAME", multiPlayerFrame);
            fragment.setArguments(bundle);
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            // replace fills the container with id fragment inside this sheet's layout, with the
            // fade animations for the change.
            transaction.replace(R.id.fragment, fragment);
            transaction.commit();
        }

        ImageButton okButton = layout.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this::onOkClick);
        // Gives OK the initial focus, so key-based navigation starts on the close button.
        okButton.requestFocus();

        return layout;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the launcher's static handle so it no longer points at this closed dialog.
        DialogLauncher.multiPlayerDialog = null;
        // Tell other screens that this dialog has closed
        EventBus.getDefault().post(new CloseLiveFragmentDialog(multiPlayerFrame, false));
    }

    /**
     * Any CloseLiveFragmentDialog event closes this sheet, whatever frame it carries. dismiss is
     * moved onto the UI thread because the event may be delivered on the posting thread.
     */
    @Subscribe
    public void onMessageEvent(CloseLiveFragmentDialog event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::onCloseEvent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the sheet
        // is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                behaviour.setSkipCollapsed(true);
                behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.dialog_live_fragment, null);
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }
}
