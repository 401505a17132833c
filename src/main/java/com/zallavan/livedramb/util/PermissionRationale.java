/*
 * Shows the dialog that explains why a permission is needed and resolves the pending Dexter
 * request from the user's choice.
 */
package com.zallavan.livedramb.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.PermissionToken;
import com.zallavan.livedramb.R;

public class PermissionRationale {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showPermissionRationale(Context context,
                                               final PermissionToken token) {
        // Each way out resolves the token exactly once: OK continues the request, while Cancel,
        // back or a touch outside cancels it. The context must be able to show a dialog window, as
        // the activity passed in by ImagePicker can.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.message_permission_title);
        builder.setMessage(R.string.message_permission_desc);
        AlertDialog.Builder dialogBuilder = builder
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    token.cancelPermissionRequest();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    token.continuePermissionRequest();
                });
        dialogBuilder.setOnCancelListener(dialog -> {
            dialog.dismiss();
            token.cancelPermissionRequest();
        });
        dialogBuilder.show();
    }
}
