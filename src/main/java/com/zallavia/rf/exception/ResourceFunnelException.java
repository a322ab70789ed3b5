/*
 * Carries an error message and a numeric response code, handing both to the base exception and
 * keeping its own copies, which the getters and toString read back.
 */
package com.zallavia.rf.exception;

import com.zallavia.helper.exceptions.BaseException;

public class ResourceFunnelException extends BaseException {

	private static final long serialVersionUID = 7017377854387630388L;

	private String errorMessage;
	private int responseCode;

	public ResourceFunnelException(String errMsg,int responseCode) {
		
		super(errMsg, responseCode);
		// Keeping the values in separate fields lets the getters return them without relying on
		// how the base exception stores them.
		this.errorMessage = errMsg;
		this.responseCode = responseCode;
	}

	public String getErrMsg() {
		return errorMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}
	
	@Override
	public String toString() {
		return "ServiceException [errMsg=" + errorMessage + ", responseCode=" + responseCode + "]";
	}
	
}
