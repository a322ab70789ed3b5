// Stand-in for the maker's com.zallavia.helper library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.helper.exceptions;

public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, int responseCode) {
		super(message);
	}
}
