package com.zallavan.livedrama.util;

public class XmppPreferences {
    /**
     * Left unassigned this is 0, the mode passed when the XMPP preferences file is opened.
     */
    public static int PREFERENCES_MODE;
}
