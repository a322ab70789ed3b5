// Stand-in for the maker's com.zallavia.helper library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.helper.constant;

public class GeneralHelperConstant {

	public static final String CLOUD_PATH_SEPARATOR = "/";
}
