// Stand-in for the maker's com.zallavia.helper library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.helper.utils;

import java.util.concurrent.atomic.AtomicLong;

public class ConflictFileNameGenerator {

	private static final AtomicLong COUNTER = new AtomicLong();

	/** "a.txt" gives "a (conflict <millis>-<n>).txt"; a name without extension gets the suffix at its end. */
	public static String generateConflictFileName(String name) {
		String tag = " (conflict " + System.currentTimeMillis() + "-" + COUNTER.incrementAndGet() + ")";
		if (name == null) {
			return tag.trim();
		}
		int dot = name.lastIndexOf('.');
		if (dot <= 0) {
			return name + tag;
		}
		return name.substring(0, dot) + tag + name.substring(dot);
	}
}
