// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.element;

public class BackupActivityHistoryElement {

	private String deviceName;
	private String userName;
	private long startTimeLong;
	private long endTimeLong;
	private String startTime;
	private String endTime;
	private String comments;
	private String batchId;
	private String noOfFilesBackedup;
	private String noOfFilesFailed;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getStartTimeLong() {
		return startTimeLong;
	}

	public void setStartTimeLong(long startTimeLong) {
		this.startTimeLong = startTimeLong;
	}

	public long getEndTimeLong() {
		return endTimeLong;
	}

	public void setEndTimeLong(long endTimeLong) {
		this.endTimeLong = endTimeLong;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getNoOfFilesBackedup() {
		return noOfFilesBackedup;
	}

	public void setNoOfFilesBackedup(String noOfFilesBackedup) {
		this.noOfFilesBackedup = noOfFilesBackedup;
	}

	public String getNoOfFilesFailed() {
		return noOfFilesFailed;
	}

	public void setNoOfFilesFailed(String noOfFilesFailed) {
		this.noOfFilesFailed = noOfFilesFailed;
	}
}
