/*
 * Deletes the regular files directly inside a directory and leaves its subdirectories untouched. A
 * missing directory is a no-op.
 */
package com.zallavia.rf.util;

import com.zallavia.rf.exception.ResourceFunnelException;

import java.io.File;

public final class ResourceFileHelper {

	private ResourceFileHelper() {

	}

	public static void deleteAllChildFilesExcludingDirectories(File parentDir) {
		if (!parentDir.exists()) {
			return;
		}
		File[] files = parentDir.listFiles();
		// listFiles returns null when the path is not a readable directory.
		if (files == null) {
			throw new ResourceFunnelException("Security Exception", 500);
		}
		for (File f : files) {
			if (!f.isDirectory()) {
				// A failed delete is ignored if the file no longer exists.
				if (!f.delete() && f.exists()) {
					throw new ResourceFunnelException("Failed to clear directory", 500);
				}
			}
		}
	}
}
