/*
 * Runs the intro as an AppIntro2 slider with a zoom transition: the terms-of-use slide, then the
 * activation slide. The Skip button is hidden at start, the Done button is hidden again after each
 * slide change, and Back is ignored.
 */
package com.zallavan.livedramb.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.zallavan.livedramb.fragments.ActivateFragment;
import com.zallavan.livedramb.fragments.TermsOfUseFragment;

public class IntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setZoomAnimation();

        // Add the slide fragments.
        addSlide(new TermsOfUseFragment());
        // Slides appear in the order they are added.
        addSlide(new ActivateFragment());

        // Hide Skip button.
        showSkipButton(false);

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // When Skip is triggered, the intro closes after the library's own handling.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        // The Done button stays hidden on every slide.
        doneButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled during the intro.
        return;
    }
}
