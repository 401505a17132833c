/*
 * Opens the private messaging screen for one receiver by building a PrivateMessagingFragment with
 * its arguments and placing it into R.id.chat_frame through the x object obtained from the
 * context's getSupportFragmentManager().
 */
package com.zallavan.livedrama.util;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.e_2;
import androidx.fragment.app.x;

import com.zallavan.livedrama.chatfragments.PrivateMessagingFragment;
import com.zallavan.livedramb.R;

public class ChatNavigator {
  public static void openChatFragment(Context context, String receiverId){
    if(context != null){

      Fragment chatFragment = new PrivateMessagingFragment();
      // add data
      Bundle bundle = new Bundle();
      bundle.putString("ATTR_FRIEND", receiverId);
      bundle.putString("activity", "ACTIVITY_LIVE");
      chatFragment.setArguments(bundle);

      // The context must be an e_2 instance or this cast throws ClassCastException; a null context
      // does nothing.
      x fragmentTransaction = ((e_2) context).getSupportFragmentManager().m();
      fragmentTransaction.s(R.anim.fade_in,R.anim.fade_out);
      fragmentTransaction.q(R.id.chat_frame, chatFragment);
      fragmentTransaction.f(PrivateMessagingFragment.class.getSimpleName());
      fragmentTransaction.h();

    }
  }
}
