/*
 * Bottom sheet that hosts a LiveFragment as a child, passing on a content type and a player frame
 * index read from its arguments. Dismissal clears the static DialogNavigator.multiPlayerDialog
 * reference and hands a CloseLiveFragmentDialog for this frame to the default EventBus. onStart
 * and onStop pass this instance to that bus, and the @Subscribe handler calls l() on the UI
 * thread. setupDialog also inflates the same layout into the dialog and makes its parent
 * transparent.
 */
package com.zallavan.livedrama.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zallavan.livedrama.fragments.LiveFragment;
import com.zallavan.livedrama.models.event.CloseLiveFragmentDialog;
import com.zallavan.livedramb.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveFragmentDialog extends BottomSheetDialogFragment {

    /**
     * Defaults used when the arguments lack "type" or "KEY_MULTY_PLAYER_FRAME"; both values are
     * copied into the child fragment's arguments.
     */
    private String type = "tv";
    private int playerFrame = 0;

    private void onOkClick(View view) {
        l();
    }

    private void closeDialog() {
        l();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater li = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.dialog_live_fragment, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                // containsKey checks only that the key is present, so a key stored with a null
                // value still sets type to null.
                type = bundle.getString("type");
            }
            if (bundle.containsKey("KEY_MULTY_PLAYER_FRAME")) {
                playerFrame = bundle.getInt("KEY_MULTY_PLAYER_FRAME");
            }
        }

        // The child is created only on first creation. After a configuration change the child
        // fragment manager restores the existing LiveFragment, and adding another would stack a
        // duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new LiveFragment();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("type", type);
            fragmentArgs.putInt("KEY_MULTY_PLAYER_FRAME", playerFrame);
            fragment.setArguments(fragmentArgs);
            FragmentTransaction ft = getChildFragmentManager().m();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            ft.q(R.id.fragment, fragment);
            ft.h();
        }

        ImageButton okButton = view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this::onOkClick);
        okButton.requestFocus();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The static reference is cleared on every dismissal, whatever caused it.
        DialogNavigator.multiPlayerDialog = null;
        EventBus.getDefault().n(new CloseLiveFragmentDialog(playerFrame, false));
    }

    @Subscribe
    public void onMessageEvent(CloseLiveFragmentDialog msg) {
        if (getActivity() != null) {
            // The event may be delivered off the main thread, so closing goes through
            // runOnUiThread; nothing happens once the fragment has no activity.
            getActivity().runOnUiThread(this::closeDialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().p(this);
    }

    @Override
    public void onStop() {
        // Mirrors onStart but in reverse order: the bus call comes before super here and after
        // super there.
        EventBus.getDefault().r(this);
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                FrameLayout bottomSheet = dialog.findViewById(com.karumi.dexter.R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

                    behavior.B0(true);
                    behavior.C0(3);

                }
            }
        });
        return dialog;
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {

        // A second copy of dialog_live_fragment is inflated with a null parent and set as the
        // dialog's content. getParent() then returns the container the dialog placed it in, whose
        // background is made transparent.
        View view = View.inflate(getContext(), R.layout.dialog_live_fragment, null);
        dialog.setContentView(view);

        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

}
