/*
 * Checks CryptoUtils string encryption and the TicketStore file. Encryption is repeatable and
 * reversible, text CryptoUtils did not produce decrypts to null, and a saved ticket stays
 * encrypted on external storage until clearTicket.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TicketStoreTest {

    @Test
    public void ticketsAndPasswordsRoundTripEncryptedAndForeignTextIsRejected() {
        String secret = CryptoUtils.encryptString("票据-T-100");
        assertFalse(secret.contains("T-100"));
        // Encrypting the same text twice gives equal output, so the result is deterministic.
        assertEquals(secret, CryptoUtils.encryptString("票据-T-100"));
        assertEquals("票据-T-100", CryptoUtils.decryptString(secret));
        // Base64 text that CryptoUtils did not produce, text that is not base64, and the empty
        // string all decrypt to null.
        assertNull(CryptoUtils.decryptString("bm90IGVuY3J5cHRlZCBhdCBhbGwh"));
        assertNull(CryptoUtils.decryptString("not base64 !"));
        assertNull(CryptoUtils.decryptString(""));
    }

    @Test
    public void savedTicketFileIsEncryptedAndClearRemovesTheTicket() throws Exception {
        // The storage is marked mounted so that TicketStore can write under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(TicketStore.saveTicket("T-200"));
        java.io.File file = new java.io.File(Environment.getExternalStorageDirectory(), ".sys_prefer/illidan.sr");
        byte[] raw = java.nio.file.Files.readAllBytes(file.toPath());
        // ISO-8859-1 maps each byte to one character, so any raw bytes can be searched for the
        // plain ticket.
        assertFalse(new String(raw, "ISO-8859-1").contains("T-200"));
        assertEquals("T-200", TicketStore.getTicket());

        TicketStore.clearTicket();
        assertTrue(TextUtils.isEmpty(TicketStore.getTicket()));
    }
}
