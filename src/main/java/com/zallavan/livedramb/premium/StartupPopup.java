package com.zallavan.livedramb.premium;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.android.billingclient.api.BillingClient;
import com.zallavan.livedramb.premium.ui.PremiumDialogLauncher;

/**
 * Made by the home screen at start when the startup popup is enabled: connects to the store for as long as the
 * activity lives (kept purchases are refreshed and new ones announced) and offers premium to a user who has none.
 */
public class StartupPopup {

    public StartupPopup(FragmentActivity activity) {
        final BillingClient client = PremiumUtils.connect(activity);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) client.endConnection();
        });
        if (!PremiumUtils.isPremium(activity)) {
            PremiumDialogLauncher.show(activity, activity.getSupportFragmentManager());
        }
    }
}
