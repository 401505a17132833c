package com.zallavan.livedramb.dialogs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.zallavan.livedramb.DeviceRun;
import com.zallavan.livedramb.R;
import com.zallavan.livedramb.activities.HomeActivity;
import com.zallavan.livedramb.models.data.FGModel;
import com.zallavan.livedramb.premium.PremiumUtils;
import com.zallavan.livedramb.util.SettingsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The FG settings screen shows the FG agent; from it a coupon is refused (a purchase check), and only a purchase removes the ads. */
@RunWith(RobolectricTestRunner.class)
public class CouponDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void couponIsRefusedAndOnlyAPurchaseHidesTheBanner() throws Exception {
        DeviceRun.fetchSettings();
        // settings of a server that shows a home banner and sells premium; the FG activation is set by the test
        JSONObject settings = new JSONObject(context.getSharedPreferences(SettingsStore.PREFS_NAME, 0).getString("settings", null));
        settings.getJSONObject("adsModel").put("home_ban", "admob").put("billing_available", true);
        SettingsStore.saveSettings(context, settings.toString());
        SettingsStore.setActivationType(context, "FG");
        SettingsStore.saveFgModel(context, FGModel.fromJson("{\"code\":\"123456\",\"agent\":\"shai\"}"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class).putExtra("tab", "settings")).setup().get();
        FragmentManager fm = home.getSupportFragmentManager();
        View screen = fm.findFragmentById(R.id.flContent).getView();
        // the FG account row shows the stored FG agent
        assertEquals("shai", ((TextView) screen.findViewById(R.id.xtream_agent_status_TextView)).getText().toString());
        screen.findViewById(R.id.coupon_button).performClick();
        fm.executePendingTransactions();
        Fragment coupon = fm.findFragmentByTag(CouponDialog.class.getName());
        ((EditText) coupon.getView().findViewById(R.id.edittext_coupon)).setText("FREE-2026");
        coupon.getView().findViewById(R.id.button_activate_coupon).performClick();
        DeviceRun.await(() -> "The coupon is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(coupon.isAdded());

        View banner = home.findViewById(R.id.banner_framelayout);
        assertFalse(PremiumUtils.isPremium(context));
        assertEquals(View.VISIBLE, banner.getVisibility());
        screen.findViewById(R.id.premium_acount_button).performClick();
        fm.executePendingTransactions();
        ((AlertDialog) ((DialogFragment) fm.findFragmentByTag("PremiumDialog")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BillingClient.completeTestPurchase(context, PremiumUtils.PREMIUM_SKU, BillingClient.SkuType.INAPP);
        DeviceRun.idleUntil(() -> banner.getVisibility() == View.GONE, 3_000);
        assertTrue(PremiumUtils.isPremium(context));
        assertEquals(View.GONE, banner.getVisibility());
    }
}
