/*
 * Maps the fixed registration mode and the stored login state to one of five numeric states, and
 * each public check tests that state against a fixed set of codes.
 */
package com.zallavan.livedrama.helper;

import android.content.Context;

import com.zallavan.livedrama.util.PrefManager;
import com.zallavan.livedrama.common.utils.UserUtils;

public class AccessStatus {

    /**
     * Copied once at class load from AppConstants.modeOptional, so later changes to that public
     * field do not reach it.
     */
    private static final String REGISTRATION_MODE = AppConstants.modeOptional;

    /**
     * Codes: 1 required mode, 2 optional and not logged in, 3 optional guest, 4 optional logged-in
     * non-guest, 5 any other mode; a logged-in user with null user info counts as 4.
     */
    private static int resolveAccessState(Context context) {

        if (REGISTRATION_MODE.equals(AppConstants.modeRequired)) {
            return 1; // REGISTRATION REQUIRED
        }

        if (REGISTRATION_MODE.equals(AppConstants.modeOptional)) {

            if (!PrefManager.isLoggedIn(context)) {
                return 2; // NOT LOGGED
            }

            if (PrefManager.getUserInfo(context) != null &&
                    UserUtils.isGuestUser(PrefManager.getUserInfo(context).getUserType())) {
                return 3; // GUEST
            }

            return 4; // LOGGED IN USER
        }

        return 5; // ANY OTHER MODE
    }

    // LIMITED ACCESS = guest, not logged in, or any other mode
    public static boolean isLimitedAccess(Context context) {

        int state = resolveAccessState(context);

        return state == 2 ||
                state == 3 ||
                state == 5;
    }

    public static boolean isRegistrationRequired(Context context) {
        return resolveAccessState(context) == 1;
    }

    public static boolean isPremiumAccess(Context context) {

        int state = resolveAccessState(context);

        return state == 1 ||
                state == 4;
    }

    public static boolean isTrialAccess(Context context) {

        int state = resolveAccessState(context);

        return state == 2 ||
                state == 3;
    }

    public static boolean isBlocked(Context context) {
        return resolveAccessState(context) == 5;
    }

    /**
     * Example: a guest (3) is limited, trial and needs an upgrade but is not premium; a full user
     * (4) is premium and still needs an upgrade.
     */
    public static boolean needsUpgrade(Context context) {

        int state = resolveAccessState(context);

        return state == 2 ||
                state == 3 ||
                state == 4;
    }
}
