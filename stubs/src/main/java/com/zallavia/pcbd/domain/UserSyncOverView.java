// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.domain;

public class UserSyncOverView {

	private double storageUtilized;
	private String userName;

	public double getStorageUtilized() {
		return storageUtilized;
	}

	public void setStorageUtilized(double storageUtilized) {
		this.storageUtilized = storageUtilized;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
