/*
 * Opens the app's screens. Fragment helpers replace a container in the context's activity with a
 * fade animation and pass show or live data as the string from toJson in the arguments. Activity
 * helpers start a new activity, and two of them finish the host. The fragment helpers cast the
 * context to FragmentActivity, so they need an activity context. Most helpers return silently on a
 * null context.
 */
package com.zallavan.livedramb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.IntroActivity;
import com.zallavan.livedramb.activities.LiveActivity;
import com.zallavan.livedramb.activities.MultyPlayerActivity;
import com.zallavan.livedramb.activities.StartActivity;
import com.zallavan.livedramb.fragments.OurAppsFragment;
import com.zallavan.livedramb.fragments.PlayerFragment;
import com.zallavan.livedramb.fragments2.EpisodesFragment;
import com.zallavan.livedramb.fragments2.ShowsFragment;
import com.zallavan.livedramb.fragments2.SmartSearchFragment;
import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.shows.db.ShowData;

public class Navigator {

    public static void openShowFragment(Context context, ShowData showData) {
        if (context == null) return;

        EpisodesFragment fragmentAlbum = new EpisodesFragment();
        Bundle arguments = new Bundle();
        // Show data travels under KEY_DATA, the same key openShowInfoFragment uses for the shows
        // screen.
        arguments.putString("KEY_DATA", ShowData.toJson(showData));
        fragmentAlbum.setArguments(arguments);

        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.flContent, fragmentAlbum);
        // The back-stack entry, named by class, lets back restore the previous content.
        ft.addToBackStack(EpisodesFragment.class.getSimpleName());
        ft.commit();
    }

    public static void openIntro(Context context, Activity hostActivity) {
        if (context == null || hostActivity == null) return;

        // Starts the intro screen first, then finishes the host so it leaves the back stack.
        Intent home = new Intent(context, IntroActivity.class);
        context.startActivity(home);

        hostActivity.finish();
    }

    /**
     * Treats NameNotFoundException from getApplicationInfo as not installed.
     */
    public static boolean isPackageInstalled(Context context, String appPackage) {
        try {
            context.getPackageManager().getApplicationInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * url must not be null, since contains is called on it.
     */
    public static void openUrl(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // prefer the matching native app when it is installed
        if (url.contains("instagram.com") && isPackageInstalled(context, "com.instagram.android")) {
            i.setPackage("com.instagram.android");
        } else if (url.contains("youtube.com") && isPackageInstalled(context, "com.google.android.ic_youtube")) {
            i.setPackage("com.google.android.ic_youtube");
        }

        // If no activity accepts the intent, the exception is caught and a short toast is shown
        // instead.
        try {
            context.startActivity(i);
        } catch (Throwable ex) {
            Toast.makeText(context, context.getString(R.string.message_can_not_performed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void openLive(Context context, LiveModel liveModel) {
        if (context == null) return;

        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("LIVE_MODEL", LiveModel.toJson(liveModel));
        context.startActivity(intent);

    }

    public static void openMultiPlayer(Context context, Integer type) {
        if (context == null) return;

        Intent intent = new Intent(context, MultyPlayerActivity.class);
        // An Integer matches putExtra's Serializable overload before unboxing is tried, so type is
        // stored as an Integer object, and null stays null.
        intent.putExtra("KEY_DATA", type);
        context.startActivity(intent);
    }

    public static void openHomeFragment(Context context) {
        if (context == null) return;

        OurAppsFragment fragmentHome = new OurAppsFragment();

        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.flContent, fragmentHome);
        ft.addToBackStack(OurAppsFragment.class.getSimpleName());
        ft.commit();
    }

    public static void openPlayerFragment(Context context, LiveModel liveModel, int frame) {
        if (context == null) return;

        PlayerFragment fragmentPlayer = new PlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("LIVE_MODEL", LiveModel.toJson(liveModel));
        arguments.putInt("KEY_MULTY_PLAYER_FRAME", frame);
        fragmentPlayer.setArguments(arguments);

        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // frame is both the replaced container id and the KEY_MULTY_PLAYER_FRAME argument; with no
        // back-stack entry, back does not undo this swap.
        ft.replace(frame, fragmentPlayer);
        ft.commit();
    }

    public static void openShowInfoFragment(Context context, ShowData showData) {
        if (context == null) return;

        ShowsFragment fragmentMov = new ShowsFragment();
        Bundle b = new Bundle();
        b.putString("KEY_DATA", ShowData.toJson(showData));
        fragmentMov.setArguments(b);

        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.flContent, fragmentMov);
        ft.addToBackStack(ShowsFragment.class.getSimpleName());
        ft.commit();
    }

    public static void openDefaultFragment(Context context) {
        if (context == null) return;

        SmartSearchFragment fragmentAlbum = new SmartSearchFragment();

        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.flContent, fragmentAlbum);
        ft.addToBackStack(SmartSearchFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * Same pattern as openIntro with StartActivity; MessageDialog's logout calls it after clearing
     * the login.
     */
    public static void openStart(Context context, Activity hostActivity) {
        if (context == null || hostActivity == null) return;

        Intent start = new Intent(context, StartActivity.class);
        context.startActivity(start);

        hostActivity.finish();
    }
}
