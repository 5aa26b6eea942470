package com.fentenix.core;

import java.io.File;

public final class DiskSpace {
	private final File dir;

	private DiskSpace(File dir) {
		this.dir = dir;
	}

	public static DiskSpace of(File dir) {
		return new DiskSpace(dir);
	}

	/**
	 * Free bytes this app may use on the storage that holds the folder.
	 */
	public long getSpace() {
		// Counts only space this process can write to. Returns 0 when the path does not name a
		// partition.
		return dir.getUsableSpace();
	}
}
