/*
 * Read-only holder for ad settings. It has string fields named for home, live and sport slots plus
 * all_int, a coupon flag with its end date, a billing flag and the int time_int. Nothing in the
 * class sets these fields.
 */
package com.zallavan.livedrama.models.data.settings;

public class AdsModel {
    
    private String all_int;
    private boolean billing_available;
    private boolean coupon_active;
    /**
     * Kept as raw text; nothing here parses it into a date.
     */
    private String coupon_end_date;
    private String home_ban;
    private String home_nat;
    private String live_ban;
    private String live_nat;
    private String sport_nat;
    private int time_int;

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
