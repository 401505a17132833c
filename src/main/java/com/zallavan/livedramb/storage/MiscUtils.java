/*
 * Helpers with no shared state: building storage keys, copying a chat message to the clipboard,
 * checking for blank text, making random id suffixes, checking addresses and emails, and
 * shortening large counts.
 */
package com.zallavan.livedramb.storage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.zallavan.livedramb.chat.model.MessageModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class MiscUtils {

    /**
     * Replaces every "@" and appends a fixed tag, for example "bob@host" becomes
     * "bob_host_dramalive3".
     */
    public static String toStorageKey(String name) {
        String endValue = name.replace("@", "_");

        return endValue + "_dramalive3";
    }

    /**
     * Copies "<sender name>: <text> (<date>)" to the clipboard. The date shows month, day,
     * weekday, "at" and 12-hour time in the default locale. A null activity does nothing, and a
     * message with null text is shown as "[attachment]".
     */
    public static void copyMessageToClipboard(Activity activity, MessageModel message) {
        if (activity != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault());
            String formatted = simpleDateFormat.format(message.getCreatedAt());
            String text = message.getText();
            if (text == null) {
                text = "[attachment]";
            }

            String clipboardValue = String.format(Locale.getDefault(), "%s: %s (%s)", message.getUser().getName(), text, formatted);

            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("DramaLive", clipboardValue);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    /**
     * Whitespace-only text counts as blank, the same as null or empty.
     */
    public static boolean isBlank(String messageText) {
        return messageText == null || messageText.trim().isEmpty();
    }

    /**
     * Gives "_<random 0..99999>_<current epoch millis>".
     */
    public static String generateRandomSuffix() {
        String s = "_%d_%d";
        String newId = String.format(s, new Random().nextInt(100000), Calendar.getInstance().getTimeInMillis());

        return newId;
    }

    /**
     * Plain substring test, so the address must be non-null.
     */
    public static boolean isNotLoggedInAddress(String to) {
        return to.contains("@notloggedin.com");
    }

    // using android email validator android.util.Patterns.EMAIL_ADDRESS
    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern runs.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String formatCompactNumber(long count) {
        if (count < 1000) return "" + count;
        // exp is the floor of log base 1000 of count, for example 1 for 1500 and 2 for 2500000.
        // Because Long.MAX_VALUE is below 1000^7, exp never exceeds 6, so the index exp - 1 always
        // falls within "kMGTPE".
        int exp = (int) (Math.log(count) / Math.log(1000));
        // For example, 1500 gives "1.5 k" and 2500000 gives "2.5 M". Counts below 1000, including
        // negatives, are returned unchanged earlier.
        return String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

}
