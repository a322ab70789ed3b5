// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** Formats epoch milliseconds as "dd-MMM-yyyy" (English month, default time zone), e.g. "05-Mar-2024". */
	public static String getDateInddMMMyyyy(long timestamp) {
		return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date(timestamp));
	}
}
