/*
 * Keeps a ticket, and reads a channel, in small JSON files under a hidden folder on external
 * storage. Saving wraps the value in a JSON object, encodes it as UTF-8 and runs
 * CryptoUtils.encrypt before writing, and reading reverses those steps in the opposite order.
 * Errors are printed and turned into false or null rather than thrown.
 */
package com.selrovan.usersdk;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class TicketStore {

	/**
	 * Returns false for a null or empty ticket and on any JSON, encoding or write failure, and
	 * true only once the encrypted bytes have replaced the file's content.
	 */
	static boolean saveTicket(String ticket) {
		if (TextUtils.isEmpty(ticket)) {
			return false;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("ticket", ticket);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		byte[] bytes = null;
		try {
			bytes = object.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		bytes = CryptoUtils.encrypt(bytes);

		try {
			writeFile("illidan.sr", bytes);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Gives null when storage is unmounted, the file is absent or empty, or the content fails to
	 * decode or parse.
	 */
	static String getTicket() {
		byte[] bytes = null;
		try {
			bytes = readFile("illidan.sr");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bytes != null && bytes.length > 0) {
			bytes = CryptoUtils.decrypt(bytes);
			String s = null;
			try {
				s = new String(bytes, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (s != null) {
				try {
					JSONObject o = new JSONObject(s);

					return o.optString("ticket");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Removes only the ticket key and writes the remaining JSON back, so any other keys in the
	 * same file survive; a missing or unreadable file leaves everything untouched.
	 */
	static void clearTicket() {
		byte[] bytes = null;
		try {
			bytes = readFile("illidan.sr");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bytes != null && bytes.length > 0) {
			bytes = CryptoUtils.decrypt(bytes);
			String s = null;
			try {
				s = new String(bytes, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (s != null) {
				try {
					JSONObject o = new JSONObject(s);

					o.remove("ticket");

					byte[] b = null;
					try {
						b = o.toString().getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					}
					b = CryptoUtils.encrypt(b);

					try {
						writeFile("illidan.sr", b);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads a file that this class never writes itself; every failure, a missing file included,
	 * ends in null.
	 */
	static String getChannel() {
		try {
			byte[] bytes = readFile("hjxtyo.sr");
			if (bytes != null && bytes.length > 0) {
				bytes = CryptoUtils.decrypt(bytes);
				String s = new String(bytes, "utf-8");
				JSONObject o = new JSONObject(s);
				return o.optString("channel");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates the hidden folder and the file on first use; FileOutputStream without append
	 * truncates, so each write replaces the whole file.
	 */
	private static void writeFile(String fileName, byte[] bytes) throws IOException {

		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File db = new File(Environment.getExternalStorageDirectory().getPath() + "/." + "sys_prefer");
			if (!db.exists()) {
				db.mkdirs();
			}
			db = new File(Environment.getExternalStorageDirectory().getPath() + "/." + "sys_prefer" + "/" + fileName);
			if (!db.exists()) {
				db.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(db);
			try {
				fout.write(bytes);
			} finally {
				fout.close();
			}
		} else {
			throw new IOException("external storage not mounted");
		}
	}

	/**
	 * Returns null, not an empty array, when storage is unmounted or the file does not exist,
	 * which is why callers check both null and zero length.
	 */
	private static byte[] readFile(String fileName) throws IOException {

		byte[] bytes = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(Environment.getExternalStorageDirectory().getPath() + "/." + "sys_prefer" + "/" + fileName);
			if (!f.exists()) {
				return bytes;
			}
			FileInputStream in = new FileInputStream(f);
			int length = in.available();
			bytes = new byte[length];
			in.read(bytes);
			in.close();
		}
		return bytes;
	}
}
