/*
 * Static helpers that move the user between screens: some put a new fragment into a container,
 * others start an activity with a JSON or integer extra, and goToIntro and goToStart also finish
 * the caller. Fragment helpers cast the context to FragmentActivity, so they need an activity
 * context and throw ClassCastException otherwise. Model objects travel as JSON strings under fixed
 * keys such as KEY_DATA and LIVE_MODEL, which the receiving screens must read back with the same
 * key.
 */
package com.zallavan.livedrama.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zallavan.livedrama.activities.IntroActivity;
import com.zallavan.livedrama.activities.LiveActivity;
import com.zallavan.livedrama.activities.MultyPlayerActivity;
import com.zallavan.livedrama.activities.StartActivity;
import com.zallavan.livedrama.fragments2.EpisodesFragment;
import com.zallavan.livedrama.fragments2.ShowsFragment;
import com.zallavan.livedrama.fragments2.SmartSearchFragment;
import com.zallavan.livedrama.fragments.OurAppsFragment;
import com.zallavan.livedrama.fragments.PlayerFragment;
import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.shows.db.ShowData;
import com.zallavan.livedramb.R;

public class Navigator {

    /**
     * Serializes the show to JSON under KEY_DATA for EpisodesFragment; the transaction gets the
     * fade animations, the flContent container and the fragment's simple class name.
     */
    public static void openShowDetail(Context context, ShowData show) {
        if (context == null)
            return;

        final Fragment fragment = new EpisodesFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("KEY_DATA", ShowData.toJson(show));
        fragment.setArguments(bundle);

        final FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().m();
        fragmentTransaction.s(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.q(R.id.flContent, fragment);
        fragmentTransaction.f(EpisodesFragment.class.getSimpleName());
        fragmentTransaction.h();
    }

    /**
     * Starts the intro screen before finishing the caller; if either argument is null nothing
     * happens.
     */
    public static void goToIntro(Context context, Activity activity) {
        if (context == null || activity == null)
            return;

        context.startActivity(new Intent(context, IntroActivity.class));
        activity.finish();
    }

    /**
     * Answers by asking the package manager for the app's info: success means installed,
     * NameNotFoundException means not.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a VIEW intent for the URL and pins it to a site's own app package when the URL names
     * that site and the package is installed; otherwise the system chooses a handler. url must be
     * non-null because contains is called on it first.
     */
    public static void openLink(Context context, String url) {
        Intent I = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (url.contains("instagram.com") && isPackageInstalled(context, "com.instagram.android")) {
            I.setPackage("com.instagram.android");
        } else if (url.contains("youtube.com") && isPackageInstalled(context, "com.google.android.ic_youtube")) {
            I.setPackage("com.google.android.ic_youtube");
        }

        // If no activity can handle the intent, or starting it fails in any other way, a short
        // toast reports that the action could not be performed.
        try {
            context.startActivity(I);
        } catch (Throwable ignored) {
            Toast.makeText(context, context.getString(R.string.message_can_not_performed), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openLive(Context context, LiveModel item) {
        if (context == null)
            return;

        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("LIVE_MODEL", LiveModel.toJson(item));
        context.startActivity(intent);
    }

    /**
     * frameCount is a boxed Integer, so Java picks the Serializable overload of putExtra; the
     * value is still stored under KEY_DATA.
     */
    public static void openMultiPlayer(Context context, Integer frameCount) {
        if (context == null)
            return;

        Intent intent = new Intent(context, MultyPlayerActivity.class);
        intent.putExtra("KEY_DATA", frameCount);
        context.startActivity(intent);
    }

    public static void openShows (Context context) {
        if (context == null)
            return;

        // Places an OurAppsFragment, with no arguments, in flContent using the same transaction
        // pattern as openShowDetail.
        Fragment ourAppsFragment = new OurAppsFragment();

        final FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().m();
        fragmentTransaction.s(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.q(R.id.flContent, ourAppsFragment);
        fragmentTransaction.f(OurAppsFragment.class.getSimpleName());
        fragmentTransaction.h();
    }

    /**
     * frameId is used twice: as the container that receives the PlayerFragment and as its
     * KEY_MULTY_PLAYER_FRAME argument. Unlike the flContent helpers, no class name is passed.
     */
    public static void openPlayerInFrame (Context context, LiveModel liveModel, int frameId) {
        if (context == null)
            return;

        Fragment playerFragment = new PlayerFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("LIVE_MODEL", LiveModel.toJson(liveModel));
        bundle.putInt("KEY_MULTY_PLAYER_FRAME", frameId);
        playerFragment.setArguments(bundle);

        final FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().m();
        fragmentTransaction.s(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.q(frameId, playerFragment);
        fragmentTransaction.h();

    }

    public static void openShowInfo (Context context, ShowData selectedItem) {
        if (context == null)
            return;

        // Same pattern as openShowDetail, but ShowsFragment receives the show JSON.
        final Fragment fragment = new ShowsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("KEY_DATA", ShowData.toJson(selectedItem));
        fragment.setArguments(bundle);

        final FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().m();
        fragmentTransaction.s(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.q(R.id.flContent, fragment);
        fragmentTransaction.f(ShowsFragment.class.getSimpleName());
        fragmentTransaction.h();

    }

    public static void openAbout (Context context) {
        if (context == null)
            return;

        // Places a SmartSearchFragment in flContent.
        final Fragment fragment = new SmartSearchFragment();

        final FragmentTransaction fragmentTransaction = ((FragmentActivity) context).getSupportFragmentManager().m();
        fragmentTransaction.s(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.q(R.id.flContent, fragment);
        fragmentTransaction.f(SmartSearchFragment.class.getSimpleName());
        fragmentTransaction.h();

    }

    public static void goToStart(Context context, Activity activity) {
        if (context == null || activity == null)
            return;

        // Same start-then-finish order as goToIntro, landing on StartActivity.
        context.startActivity(new Intent(context, StartActivity.class));
        activity.finish();
    }
}
