/*
 * Shows a rationale dialog for a runtime permission and passes the user's choice back to the
 * Dexter PermissionToken. OK continues the pending request, while Cancel and the third callback,
 * given to g, both cancel it. Each of the three callbacks dismisses the dialog before resolving
 * the token.
 */
package com.zallavan.livedrama.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.PermissionToken;
import com.zallavan.livedramb.R;

public class PermissionDialogHelper {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showPermissionRationaleDialog(Context context, final PermissionToken token) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.k(R.string.message_permission_title);
        builder.e(R.string.message_permission_desc);
        AlertDialog.Builder dialog = builder.setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            token.cancelPermissionRequest();
        }).setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            token.continuePermissionRequest();
        });

        dialog.g(dialogInterface -> {
            dialogInterface.dismiss();
            token.cancelPermissionRequest();
        });

        dialog.l();

    }
}
