// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

public class DeviceCrawlHistory {

	private ObjectId id;
	private long serverCrawlTime;
	private String clientCrawlTime;
	private String regID;
	private String miniCloudId;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public long getServerCrawlTime() {
		return serverCrawlTime;
	}

	public void setServerCrawlTime(long serverCrawlTime) {
		this.serverCrawlTime = serverCrawlTime;
	}

	public String getClientCrawlTime() {
		return clientCrawlTime;
	}

	public void setClientCrawlTime(String clientCrawlTime) {
		this.clientCrawlTime = clientCrawlTime;
	}

	public String getRegID() {
		return regID;
	}

	public void setRegID(String regID) {
		this.regID = regID;
	}

	public String getMiniCloudId() {
		return miniCloudId;
	}

	public void setMiniCloudId(String miniCloudId) {
		this.miniCloudId = miniCloudId;
	}
}
