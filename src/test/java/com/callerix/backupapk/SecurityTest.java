/*
 * Generates a fresh RSA key pair each run, signs the purchase JSON with SHA1withRSA and
 * Base64-encodes both the signature and the public key, then checks that Security.verifyPurchase
 * accepts only that exact text under that key.
 */
package com.callerix.backupapk;

import android.util.Base64;

import com.callerix.backupapk.commons.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The purchase check: RSA with SHA1 over the purchase JSON, Base64 keys and signatures. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void onlyTheSignedJsonUnderItsKeyVerifies() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String json = "{\"productId\":\"subscription_paid\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        String otherKey = Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.DEFAULT);

        assertTrue(Security.verifyPurchase(key, json, signature));
        // Each of these mismatches must return false instead of throwing: a single changed word,
        // another key, a Base64 string that is not this signature, an empty key, the class's
        // built-in key, and a key that is not Base64.
        assertFalse(Security.verifyPurchase(key, json.replace("paid", "free"), signature));
        assertFalse(Security.verifyPurchase(otherKey, json, signature));
        assertFalse(Security.verifyPurchase(key, json, "bm90IGEgc2lnbmF0dXJl"));
        assertFalse(Security.verifyPurchase("", json, signature));
        assertFalse(Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, json, signature));
        assertFalse(Security.verifyPurchase("not base64 !", json, signature));
    }
}
