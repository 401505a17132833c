/*
 * Builds and shows bottom-sheet dialog fragments from static helpers. Each helper serializes its
 * model to JSON and puts it in a new Bundle under the key the target dialog reads back in its
 * onCreateView. The Bundle becomes the fragment's arguments, and the fragment is shown on the
 * given FragmentManager with the dialog's class name as its tag. When the context is null, the
 * four helpers that take one return without showing anything.
 */
package com.zallavan.livedramb.dialogs3;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.zallavan.livedramb.models.data.LiveModel;
import com.zallavan.livedramb.shows.db.ShowData;

public class DialogLauncher {

    public static void showOptionsDialog(Context context, ShowData showModel, FragmentManager manager) {
        if (context == null) {
            return;
        }

        LongClickReportDialog longClickDialog = new LongClickReportDialog();
        Bundle bundle = new Bundle();
        String input = ShowData.toJson(showModel);
        bundle.putString("SHOW_MODEL", input);
        longClickDialog.setArguments(bundle);
        longClickDialog.show(manager, LongClickReportDialog.class.getName());
    }

    public static void showInfoDialog(Context context, ShowData showModel, FragmentManager manager) {
        if (context == null) {
            return;
        }

        LongClickHistoryDialog longClickDialog = new LongClickHistoryDialog();
        Bundle bundle = new Bundle();
        String input = ShowData.toJson(showModel);
        bundle.putString("SHOW_MODEL", input);
        longClickDialog.setArguments(bundle);
        longClickDialog.show(manager, LongClickHistoryDialog.class.getName());
    }

    public static void showSearchDialog(Context context, ShowData showModel, FragmentManager manager) {
        if (context == null) {
            return;
        }

        LongClickFavouriteDialog dialog = new LongClickFavouriteDialog();
        Bundle bundle = new Bundle();
        String input = ShowData.toJson(showModel);
        bundle.putString("SHOW_MODEL", input);
        dialog.setArguments(bundle);
        dialog.show(manager, LongClickFavouriteDialog.class.getName());
    }

    /**
     * Passes the live model plus a marker telling LiveLongClickDialog whether to offer the light
     * toggle; the Window itself is never put in the Bundle.
     */
    public static void showLiveLongClick(Context context, LiveModel liveModel, Window window, FragmentManager manager) {
        if (context == null) {
            return;
        }

        LiveLongClickDialog dialog = new LiveLongClickDialog();
        Bundle bundle = new Bundle();
        String input = LiveModel.toJson(liveModel);
        bundle.putString("LIVE_MODEL", input);

        // Only presence matters: the dialog compares the "window" entry against null, so any
        // non-null string turns the light option on.
        if (window == null) {
            bundle.putString("window", null);
        } else {
            bundle.putString("window", "window");
        }

        dialog.setArguments(bundle);
        dialog.show(manager, LiveLongClickDialog.class.getName());
    }

    /**
     * Unlike the other helpers this one takes no context and has no null guard; the model goes
     * under "KEY_DATA", the key SmartSearchDialog reads.
     */
    public static void showSmartSearch(ShowData showModel, FragmentManager manager) {
        SmartSearchDialog dialog = new SmartSearchDialog();
        Bundle bundle = new Bundle();
        String input = ShowData.toJson(showModel);
        bundle.putString("KEY_DATA", input);
        dialog.setArguments(bundle);
        dialog.show(manager, SmartSearchDialog.class.getName());
    }

}
