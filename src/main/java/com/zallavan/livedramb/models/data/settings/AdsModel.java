/*
 * Read-only holder for ad and billing settings that Gson fills when a SettingsModel is parsed. It
 * has only a no-argument constructor and getters, so its values come only from the JSON, through
 * keys named like the fields.
 */
package com.zallavan.livedramb.models.data.settings;

public class AdsModel {

    private String all_int;
    private String live_ban;
    private String live_nat;
    private String sport_nat;
    private String home_ban;
    private String home_nat;
    /**
     * When a key is absent from the JSON, Gson leaves the default: 0 for this int, false for the
     * booleans and null for the strings.
     */
    private int time_int;
    private boolean coupon_active;
    private String coupon_end_date;
    private boolean billing_available;

    public AdsModel() {
    }

    public String getAllInt() {
        return all_int;
    }

    public String getCouponEndDate() {
        return coupon_end_date;
    }

    public String getHomeBan() {
        return home_ban;
    }

    public String getHomeNat() {
        return home_nat;
    }

    public String getLiveBan() {
        return live_ban;
    }

    public String getLiveNat() {
        return live_nat;
    }

    public String getSportNat() {
        return sport_nat;
    }

    public int getTimeInt() {
        return time_int;
    }

    public boolean isBillingAvailable() {
        return billing_available;
    }

    public boolean isCouponActive() {
        return coupon_active;
    }
}
