/*
 * Opens the private chat screen for one friend by swapping a PrivateMessagingFragment into the
 * chat_frame container. It passes the friend id and an activity marker as arguments, adds fade
 * animations and pushes the change onto the back stack so Back returns to the previous screen. A
 * null context does nothing. Any other context must be a FragmentActivity, or the cast fails.
 */
package com.zallavan.livedramb.storage;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zallavan.livedramb.R;
import com.zallavan.livedramb.chat.fragments.PrivateMessagingFragment;

public class ChatNavigator {
    public static void openChatFragment(Context context, String id) {
        if (context != null) {
            Fragment fragment = new PrivateMessagingFragment();
            Bundle bundle = new Bundle();
            // The fragment reads the friend id under "ATTR_FRIEND" and its caller under
            // "activity".
            bundle.putString("ATTR_FRIEND", id);
            bundle.putString("activity", "ACTIVITY_LIVE");
            fragment.setArguments(bundle);

            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.chat_frame, fragment);
            // The back stack entry is named after the fragment class, so it can be popped by that
            // name.
            transaction.addToBackStack(PrivateMessagingFragment.class.getSimpleName());
            transaction.commit();
        }
    }
}
