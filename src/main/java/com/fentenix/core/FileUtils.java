package com.fentenix.core;

import java.io.File;

public final class FileUtils {
	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Children go first because File.delete fails on a non-empty folder. A failed child is
		// ignored, but the folder then stays and false is returned.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}
}
