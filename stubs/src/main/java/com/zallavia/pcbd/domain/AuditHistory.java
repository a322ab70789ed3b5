// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

public class AuditHistory {

	private ObjectId id;
	private String action;
	private String actionByUserName;
	private String actionOnObject;
	private String actionUsingObject;
	private long timestamp;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionByUserName() {
		return actionByUserName;
	}

	public void setActionByUserName(String actionByUserName) {
		this.actionByUserName = actionByUserName;
	}

	public String getActionOnObject() {
		return actionOnObject;
	}

	public void setActionOnObject(String actionOnObject) {
		this.actionOnObject = actionOnObject;
	}

	public String getActionUsingObject() {
		return actionUsingObject;
	}

	public void setActionUsingObject(String actionUsingObject) {
		this.actionUsingObject = actionUsingObject;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
