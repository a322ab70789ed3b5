// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

public class UsersSharedFile {

	private ObjectId id;
	private ObjectId sharedFileId;
	private String userName;
	private long sharedTimestamp;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public ObjectId getSharedFileId() {
		return sharedFileId;
	}

	public void setSharedFileId(ObjectId sharedFileId) {
		this.sharedFileId = sharedFileId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getSharedTimestamp() {
		return sharedTimestamp;
	}

	public void setSharedTimestamp(long sharedTimestamp) {
		this.sharedTimestamp = sharedTimestamp;
	}
}
