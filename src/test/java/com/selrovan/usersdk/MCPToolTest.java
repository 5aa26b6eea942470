/*
 * Builds small files that end in the footer MCPTool.readContent expects and checks that it returns
 * the stored text, either plain or after DES decryption with the given key. A file with no such
 * footer must give null.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MCPToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Footer order, front to back: the payload, the payload length as two little-endian bytes, one
     * flag byte (1 encrypted, 0 plain), the "1.1" text, that text's length 3, and "MCPT" last, so
     * a reader can work back from the end of the file.
     */
    private File apkWithFooter(byte[] payload, boolean crypto) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("zip content".getBytes("UTF-8"));
        out.write(payload);
        out.write(le((short) payload.length));
        out.write(crypto ? 1 : 0);
        out.write("1.1".getBytes("UTF-8"));
        out.write(le((short) 3));
        out.write("MCPT".getBytes("UTF-8"));
        File file = folder.newFile();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(out.toByteArray());
        fos.close();
        return file;
    }

    /**
     * ByteBuffer is big-endian by default, so the order is set here; a length of 9 gives the bytes
     * 09 00.
     */
    private static byte[] le(short value) {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array();
    }

    @Test
    public void readsTheChannelWrittenInTheApkFooter() throws Exception {
        assertEquals("channel_a", MCPTool.readContent(apkWithFooter("channel_a".getBytes("UTF-8"), false), null));

        // The test only passes if readContent decrypts with this same mode, padding, key text and
        // IV.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("secret12".getBytes("UTF-8"))),
                new IvParameterSpec(new byte[] { 1, 3, 1, 4, 5, 2, 0, 1 }));
        File encrypted = apkWithFooter(cipher.doFinal("channel_b".getBytes("UTF-8")), true);
        assertEquals("channel_b", MCPTool.readContent(encrypted, "secret12"));

        File plain = folder.newFile();
        FileOutputStream fos = new FileOutputStream(plain);
        fos.write("no footer here".getBytes("UTF-8"));
        fos.close();
        // The file does not end in "MCPT", so readContent must return null rather than fail.
        assertNull(MCPTool.readContent(plain, null));
    }
}
