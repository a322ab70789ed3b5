// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

public class DeleteTaskHistory {

	private ObjectId id;
	private long deleteServerTime;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public long getDeleteServerTime() {
		return deleteServerTime;
	}

	public void setDeleteServerTime(long deleteServerTime) {
		this.deleteServerTime = deleteServerTime;
	}
}
