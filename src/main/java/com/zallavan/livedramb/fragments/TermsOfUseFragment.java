/*
 * Intro slide that shows the terms of use with an acceptance checkbox and a link that opens the
 * privacy policy page in a dialog. Through AppIntro's ISlidePolicy, the slide lets the user go on
 * only when the box is checked, and shows an error toast when they try to go on without checking
 * it.
 */
package com.zallavan.livedramb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.dialogs2.DialogLauncher;

public class TermsOfUseFragment extends Fragment implements ISlidePolicy {

    private CheckBox checkBox;

    @Override
    public boolean isPolicyRespected() {
        // checkBox is assigned in onCreateView, so this answer depends on the view having been
        // created.
        return checkBox.isChecked();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getContext(), getResources().getString(R.string.message_intro_slide3_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_term_of_use, container, false);
        checkBox = root.findViewById(R.id.checkBox);
        root.findViewById(R.id.textview_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    DialogLauncher.showUrlDialog(getContext(), "https://app.example/privacy.htm", getActivity().getSupportFragmentManager());
                }
            }
        });
        checkBox.requestFocus();

        return root;
    }
}
