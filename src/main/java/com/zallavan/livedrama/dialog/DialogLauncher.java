/*
 * Static helpers that each open one dialog for a show or live item. Every method creates the
 * dialog fragment and serialises the model to JSON into a fresh argument Bundle, under the key
 * that dialog reads back. It then passes the fragment to y with the fragment manager and the
 * dialog's class name as the tag. The Context is only checked for null, and showSmartSearchDialog
 * has no such check.
 */
package com.zallavan.livedrama.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.n;

import com.zallavan.livedrama.models.data.LiveModel;
import com.zallavan.livedrama.shows.db.ShowData;

public class DialogLauncher {
    public static void showShowMenu(Context context, ShowData showData, n fm) {
        // A null context returns before any fragment is created, so nothing is opened; the context
        // is not used for anything else.
        if (context == null) return;

        final ShowOptionsDialog dialogFragment = new ShowOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SHOW_MODEL", ShowData.toJson(showData));
        dialogFragment.setArguments(bundle);
        dialogFragment.y(fm, ShowOptionsDialog.class.getName());
    }

    public static void showShowDetails(Context context, ShowData showData, n fm) {
        if (context == null) return;

        final HistoryOptionsDialog dialogFragment = new HistoryOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SHOW_MODEL", ShowData.toJson(showData));
        dialogFragment.setArguments(bundle);
        dialogFragment.y(fm, HistoryOptionsDialog.class.getName());
    }

    public static void showShowActions(Context context, ShowData showData, n fm) {
        if (context == null) return;

        final FavouriteOptionsDialog dialogFragment = new FavouriteOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SHOW_MODEL", ShowData.toJson(showData));
        dialogFragment.setArguments(bundle);
        dialogFragment.y(fm, FavouriteOptionsDialog.class.getName());
    }

    public static void showLiveDialog(Context context, LiveModel liveModel, Window window, n fm) {
        if (context == null)  return;

        final LiveLongClickDialog dialogFragment = new LiveLongClickDialog();
        Bundle bundle = new Bundle();
        // LiveLongClickDialog reads this key back with LiveModel.fromJson in its onCreateView.
        bundle.putString("LIVE_MODEL", LiveModel.toJson(liveModel));

        // Only the presence of the "window" value matters to the dialog
        if (window == null) {
            // The stored value, null or the literal "window", becomes windowMode in
            // LiveLongClickDialog, where a null value keeps the light row from being set up.
            bundle.putString("window", null);
        } else {
            bundle.putString("window", "window");
        }

        dialogFragment.setArguments(bundle);
        dialogFragment.y(fm, LiveLongClickDialog.class.getName());
    }

    public static void showSmartSearchDialog(ShowData showData, n fm) {
        final SmartSearchDialog dialogFragment = new SmartSearchDialog();
        Bundle bundle = new Bundle();
        // SmartSearchDialog reads "KEY_DATA", not "SHOW_MODEL", so this key must stay in step with
        // its onCreateView.
        bundle.putString("KEY_DATA", ShowData.toJson(showData));
        dialogFragment.setArguments(bundle);
        dialogFragment.y(fm, SmartSearchDialog.class.getName());
    }
}
