/*
 * An intro slide that blocks moving on until its checkbox is ticked. Through ISlidePolicy, the
 * intro library asks isPolicyRespected before leaving the slide, and it calls
 * onUserIllegallyRequestedNextPage when the box is unchecked, which shows an error toast. A text
 * link opens the privacy policy page in a web view dialog.
 */
package com.zallavan.livedrama.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.zallavan.livedrama.dialogs.DialogNavigator;
import com.zallavan.livedramb.R;

public class TermsOfUseFragment extends Fragment implements ISlidePolicy {

    private CheckBox checkBox;

    @Override
    public boolean isPolicyRespected() {
        // checkBox is assigned in onCreateView, so this relies on the view having been created;
        // the checked state is the only condition.
        return checkBox.isChecked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_term_of_use, container, false);
        checkBox = (CheckBox) v.findViewById(R.id.checkBox);

        // Opens the privacy policy page in a dialog
        v.findViewById(R.id.textview_privacy_policy)
                .setOnClickListener(view -> {
                    if (getActivity() != null) {
                        DialogNavigator.showWebViewDialog(getContext(),
                                "https://app.example/privacy.htm",
                                getActivity().getSupportFragmentManager());
                    }
                });

        // Gives the checkbox focus when the slide opens.
        checkBox.requestFocus();
        return v;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        // Shown for as long as Toast.LENGTH_LONG lasts each time the user tries to skip the slide
        // unchecked.
        Toast.makeText(getContext(),
                getResources().getString(R.string.message_intro_slide3_error),
                Toast.LENGTH_LONG).show();
    }

}
