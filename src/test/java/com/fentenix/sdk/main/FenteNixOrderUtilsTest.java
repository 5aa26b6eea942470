/*
 * Signs an order through FenteNixOrderUtils.getTransdata with a fresh RSA key pair. It checks that
 * checkPayResult accepts the result only with the matching public key and only while the signed
 * text is unchanged.
 */
package com.fentenix.sdk.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FenteNixOrderUtilsTest {

    /**
     * Each call makes a new 1024-bit pair, so the two calls below give unrelated keys.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * Keys are passed as Base64 of their encoded forms (PKCS#8 for the private key, X.509 for the
     * public key), with no line breaks.
     */
    private static String b64(byte[] key) {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    @Test
    public void signedOrderPassesAndTamperedOrOtherKeyFails() throws Exception {
        KeyPair cp = keyPair();
        FenteNixOrderUtils order = new FenteNixOrderUtils();
        order.setAppid("3001");
        order.setWaresid(1);
        order.setCporderid("cp-1");
        order.setAppuserid("玩家一");
        order.setPrice(6.0f);
        order.setWaresname("金币");
        String signed = order.getTransdata(b64(cp.getPrivate().getEncoded()));
        String publicKey = b64(cp.getPublic().getEncoded());

        assertTrue(FenteNixOrderUtils.checkPayResult(signed, publicKey));

        // The signature of the real order is reused on different transdata, so only the content
        // changes.
        String sign = signed.substring(signed.indexOf("&sign="));
        String tampered = "transdata=" + URLEncoder.encode("{\"appid\":\"3001\",\"price\":0.01}") + sign;
        assertFalse(FenteNixOrderUtils.checkPayResult(tampered, publicKey));
        // Changing signtype=RSA to MD5 must also fail the check, and so must a public key from
        // another pair.
        assertFalse(FenteNixOrderUtils.checkPayResult(signed.replace("signtype=RSA", "signtype=MD5"), publicKey));
        assertFalse(FenteNixOrderUtils.checkPayResult(signed, b64(keyPair().getPublic().getEncoded())));
    }
}
