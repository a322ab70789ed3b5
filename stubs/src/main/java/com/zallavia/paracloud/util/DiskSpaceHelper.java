// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.util;

import java.util.concurrent.ConcurrentHashMap;

/** Keeps the used bytes of each cloud in memory (starts at 0 per cloud). */
public class DiskSpaceHelper {

	private static final ConcurrentHashMap<String, Long> USED = new ConcurrentHashMap<>();

	/** op 2 adds size bytes, op 0 subtracts them (never below 0); other ops change nothing. */
	public static void updateCloudSize(String cloudName, int op, long size) {
		if (op == 2) {
			USED.merge(key(cloudName), size, (a, b) -> Math.max(0L, a + b));
		} else if (op == 0) {
			USED.merge(key(cloudName), 0L, (a, b) -> Math.max(0L, a - size));
		}
	}

	/** True when the used bytes of the cloud plus size (null = 0) fit in allowedBytes. */
	public static boolean isEnoughSpaceAvailable(String cloudName, Long size, long allowedBytes) {
		long needed = size == null ? 0L : size;
		return needed <= allowedBytes - getUsedSize(cloudName);
	}

	public static long getUsedSize(String cloudName) {
		return USED.getOrDefault(key(cloudName), 0L);
	}

	private static String key(String cloudName) {
		return cloudName == null ? "" : cloudName;
	}
}
