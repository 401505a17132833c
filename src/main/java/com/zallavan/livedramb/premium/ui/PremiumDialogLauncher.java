package com.zallavan.livedramb.premium.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.premium.PremiumUtils;

/**
 * Offers the premium upgrade. The same launcher serves every screen that has an upgrade option.
 */
public class PremiumDialogLauncher {

    private static final String TAG = "PremiumDialog";

    public static void show(Activity activity, FragmentManager fragmentManager) {
        if (activity == null || fragmentManager.findFragmentByTag(TAG) != null) return;
        new PremiumDialog().show(fragmentManager, TAG);
    }

    /** Says what premium gives; OK starts the purchase of the premium product through the store. */
    public static class PremiumDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            boolean premium = PremiumUtils.isPremium(requireContext());
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.app_name)
                    .setMessage(premium ? R.string.message_green_tea_activated : R.string.message_remove_ads_2)
                    .setNegativeButton(R.string.message_cancel, null);
            if (!premium) builder.setPositiveButton(R.string.message_ok, (dialog, which) -> purchase());
            return builder.create();
        }

        /** A refused flow ends the connection; an accepted one keeps it so the purchase can arrive. */
        private void purchase() {
            Activity activity = requireActivity();
            BillingClient client = PremiumUtils.connect(activity);
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSku(PremiumUtils.PREMIUM_SKU)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            if (client.launchBillingFlow(activity, params).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                client.endConnection();
            }
        }
    }
}
