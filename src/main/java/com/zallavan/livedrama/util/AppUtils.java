/*
 * Stateless static helpers for the chat screens: blank, guest and email checks, a storage-key
 * transform, a random-plus-clock suffix, a compact count formatter and a clipboard copy of one
 * message. No method keeps state, so they can be called in any order.
 */
package com.zallavan.livedrama.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.zallavan.livedrama.chat.model.MessageModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AppUtils {
    public static String toStorageKey(String param){
        return param.replace("@","_") + "_dramalive3";
    }

    public static void copyMessageToClipboard(Activity activity, MessageModel message){
        if (activity != null) {
            Date msgDate = message.getCreatedAt();
            SimpleDateFormat ft = new SimpleDateFormat ("MMM d, EEE 'at' h:mm a", Locale.getDefault());
            String msgDateStr = ft.format(msgDate);

            String msgBody = message.getText();
            // A message with no text, such as an attachment, gets a placeholder body rather than
            // "null".
            if (msgBody == null) msgBody = "[attachment]";

            // Gives text like "Sender: hi (Mar 4, Tue at 3:05 PM)", with month and weekday words
            // in the device locale.
            String msgForClipboard = String.format(Locale.getDefault(),"%s: %s (%s)", message.getUser().getName(), msgBody, msgDateStr);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("DramaLive", msgForClipboard);
            // getSystemService can return null, and then nothing is copied.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    public static boolean isBlank(String s){
        if(s == null || s.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    public static String createUniqueSuffix() {
        final Random generator = new Random();
        // The value is 0 to 99999. Paired with the millisecond clock, it makes clashes unlikely
        // but not impossible.
        int randomNumber = generator.nextInt(100000);

        final Calendar c = Calendar.getInstance();
        long currentTimeInMillis = c.getTimeInMillis();

        return String.format("_%d_%d", randomNumber, currentTimeInMillis);
    }

    public static boolean isGuestUser(String str) {
        return str.contains("@notloggedin.com");
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String formatCompactNumber(long count) {
        if (count < 1000) return "" + count;
        // exp is the power of 1000 at or below count. For 1500 the log ratio is about 1.06, so exp
        // is 1 and the output is "1.5 k".
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp-1));
    }
}
