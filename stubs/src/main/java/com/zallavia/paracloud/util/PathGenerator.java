// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.util;

import java.util.UUID;

public class PathGenerator {

	/**
	 * A new relative storage path on every call: "&lt;first two chars&gt;/&lt;md5&gt;_&lt;uuid&gt;". Characters other
	 * than letters and digits become '_' (a null checksum counts as "null"), so the path stays in its folder.
	 */
	public static String getFsPath(String md5) {
		String safe = String.valueOf(md5).replaceAll("[^A-Za-z0-9]", "_");
		String prefix = safe.length() >= 2 ? safe.substring(0, 2) : "__";
		return prefix + "/" + safe + "_" + UUID.randomUUID();
	}
}
