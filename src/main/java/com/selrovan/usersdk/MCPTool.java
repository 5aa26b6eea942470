/*
 * Reads a block of data appended to the end of a file, working backwards from the last bytes. A
 * footer gives a format version, and for version "1.1" a size field and a flag locate the payload,
 * which may be DES-decrypted with a password. readContent is the entry point and turns every
 * failure into null. nioTransferCopy separately copies one file to another through
 * FileChannel.transferTo.
 */
package com.selrovan.usersdk;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MCPTool {
	
	private static final byte[] iv = new byte[] { 1, 3, 1, 4, 5, 2, 0, 1 };
	
	/**
	 * Reading from the end of the file, the layout is: payload, 2-byte little-endian payload size,
	 * 1-byte crypto flag, then the footer. For a 100-byte file with version "1.1", the footer
	 * starts at 91, the flag is at 90 and the size is at 88-89. A size of 20 puts the payload at
	 * 68-87. Any other version returns null.
	 */
	private static byte[] readPayload(File file, String password)
			throws InvalidAlgorithmParameterException,
			UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, IOException,
			NoSuchPaddingException {
		byte[] payload = null;
		
		RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
		Object[] footer = readFooter(randomAccessFile);
		long footerOffset = (Long) footer[0];
		String version = (String) footer[1];

		if ("1.1".equals(version)) {
			byte[] flag = new byte[1];
			footerOffset -= flag.length; 
			readAt(randomAccessFile, footerOffset, flag);
			
			boolean hasCrypto = flag[0] == 1;
			
			byte[] payloadSizeSize = new byte[2];
			footerOffset -= payloadSizeSize.length; 
			readAt(randomAccessFile, footerOffset, payloadSizeSize);
			
			short payloadSize = readShortLE(payloadSizeSize, 0);
			long contentOffset = footerOffset - payloadSize;
			payload = new byte[payloadSize];

			readAt(randomAccessFile, contentOffset, payload);
			
			// The payload is decrypted only when the flag is 1 and the password is non-empty;
			// otherwise the stored bytes are returned as they are.
			if (hasCrypto && password != null && password.length() > 0) {
				payload = decrypt(password, payload);
			}
		}
		
		randomAccessFile.close();
		
		return payload;
	}
	
	/**
	 * The footer is the magic "MCPT" in the last 4 bytes, preceded by a 2-byte little-endian
	 * length and a UTF-8 version string. It returns the offset where the footer begins. Without
	 * the magic, version is null and the offset is length minus 4.
	 */
	private static Object[] readFooter(RandomAccessFile randomAccessFile)
			throws IOException {
		byte[] mcpt = "MCPT".getBytes("UTF-8");
		byte[] flag = new byte[mcpt.length];

		long offset = randomAccessFile.length() - flag.length;
		readAt(randomAccessFile, offset, flag);
		String version = null;

		if (Arrays.equals(flag, mcpt)) {
			int versionLengthSize = 2;
			byte[] versionLength = new byte[versionLengthSize];
			offset -= versionLengthSize;
			readAt(randomAccessFile, offset, versionLength);

			short versionLengthValue = readShortLE(versionLength, 0);
			int versionValueSize = versionLengthValue;
			offset -= versionValueSize;
			
			byte[] versionValue = new byte[versionValueSize];
			readAt(randomAccessFile, offset, versionValue);
			version = new String(versionValue, "UTF-8");
		}

		return new Object[] { offset, version };
	}
	
	/**
	 * readFully throws EOFException when fewer bytes than the buffer's length remain from
	 * position.
	 */
	private static void readAt(RandomAccessFile randomAccessFile, long position, byte[] buffer)
			throws IOException {
		randomAccessFile.seek(position);
		randomAccessFile.readFully(buffer);
	}
	
	/**
	 * Returns null on any failure, including a missing footer: readPayload then returns null, and
	 * new String(null, ...) throws inside the try.
	 */
	public static String readContent(File file, String password) {
		String content = null;
		try {
			content = new String(readPayload(file, password), "UTF-8");
		} catch (Exception e) {
		}
		return content;
	}
	
	private static byte[] decrypt(String password, byte[] bytes)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return desCipher(Cipher.DECRYPT_MODE, password, bytes);
	}
	
	/**
	 * DESKeySpec keeps the first 8 bytes of the UTF-8 password and throws InvalidKeyException if
	 * there are fewer. The cipher is CBC with the fixed iv, and a wrong key usually ends in
	 * BadPaddingException when padding is removed.
	 */
	private static byte[] desCipher(int mode, String password, byte[] bytes)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] result = null;
		
		DESKeySpec dks = new DESKeySpec(password.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

		AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

		cipher.init(mode, key, paramSpec);
		result = cipher.doFinal(bytes);

		return result;
	}

	/**
	 * Bytes {20, 0} give 20. A second byte of 0x80 or more gives a negative short, so sizes above
	 * 32767 end in an exception rather than a read.
	 */
	private static short readShortLE(byte[] bytes, int offset) {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		for (int i = offset; i < offset + 2; i++) {
			bb.put(bytes[i]);
		}
		return bb.getShort(0);
	}
	
	/**
	 * Creates missing parent directories first. Returns true only if one transferTo call moved the
	 * whole source size. The finally block closes both streams and channels even when the copy
	 * throws.
	 */
	public static boolean nioTransferCopy(File source, File target)
			throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			File parent = target.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			
			fis = new FileInputStream(source);
			fos = new FileOutputStream(target);
			inputChannel = fis.getChannel();
			outputChannel = fos.getChannel();
			return inputChannel.transferTo(0, inputChannel.size(),
					outputChannel) == inputChannel.size();
		} finally {
			closeQuietly(fis);
			closeQuietly(inputChannel);
			closeQuietly(fos);
			closeQuietly(outputChannel);
		}
	}
	
	private static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException ignored) {
		}
	}

}
