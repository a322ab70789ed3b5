// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.util;

/**
 * The flag tells whether the device keeps '/' paths (Android, and any device the crawl does not
 * mark as Windows): such paths pass unchanged. Otherwise the server form uses '/' and the device
 * form uses a backslash. Null paths give null.
 */
public class PathConversionHelper {

	public static String getServerCompatiblePath(String path, boolean isAndroidDevice) {
		if (path == null || isAndroidDevice) {
			return path;
		}
		return path.replace('\\', '/');
	}

	/** A null flag counts as not Android. */
	public static String getDeviceCompatiblePath(String path, Boolean isAndroidDevice) {
		if (path == null || Boolean.TRUE.equals(isAndroidDevice)) {
			return path;
		}
		return path.replace('/', '\\');
	}
}
