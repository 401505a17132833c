package com.zallavan.livedramb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The API payload cipher: what is encrypted decrypts to the same text; input that is not a payload gives null. */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {
    @Test
    public void roundTripAndWrongInput() {
        String json = "{\"word\":\"أخبار news\",\"id\":[\"a\",\"b\"]}";
        String payload = CryptoUtils.encrypt(json);
        assertNotEquals(json, payload);
        assertEquals(json, CryptoUtils.decrypt(payload));

        assertNull(CryptoUtils.decrypt("not a payload"));
        assertNull(CryptoUtils.decrypt(payload.substring(0, 10) + ":" + payload.split(":")[1]));
    }
}
