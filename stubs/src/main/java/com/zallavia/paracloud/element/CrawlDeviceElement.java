// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.element;

public class CrawlDeviceElement {

	private String lastsuccessfulCrawlTimeStamp;
	private String currentCrawlTimestamp;
	private FileListElement newFilesToAddList;
	private FileListElement modifiedFileList;
	private FileListElement deletedFileList;
	private String miniCloudId;
	private String miniCloudName;

	public String getLastsuccessfulCrawlTimeStamp() {
		return lastsuccessfulCrawlTimeStamp;
	}

	public void setLastsuccessfulCrawlTimeStamp(String lastsuccessfulCrawlTimeStamp) {
		this.lastsuccessfulCrawlTimeStamp = lastsuccessfulCrawlTimeStamp;
	}

	public String getCurrentCrawlTimestamp() {
		return currentCrawlTimestamp;
	}

	public void setCurrentCrawlTimestamp(String currentCrawlTimestamp) {
		this.currentCrawlTimestamp = currentCrawlTimestamp;
	}

	public FileListElement getNewFilesToAddList() {
		return newFilesToAddList;
	}

	public void setNewFilesToAddList(FileListElement newFilesToAddList) {
		this.newFilesToAddList = newFilesToAddList;
	}

	public FileListElement getModifiedFileList() {
		return modifiedFileList;
	}

	public void setModifiedFileList(FileListElement modifiedFileList) {
		this.modifiedFileList = modifiedFileList;
	}

	public FileListElement getDeletedFileList() {
		return deletedFileList;
	}

	public void setDeletedFileList(FileListElement deletedFileList) {
		this.deletedFileList = deletedFileList;
	}

	public String getMiniCloudId() {
		return miniCloudId;
	}

	public void setMiniCloudId(String miniCloudId) {
		this.miniCloudId = miniCloudId;
	}

	public String getMiniCloudName() {
		return miniCloudName;
	}

	public void setMiniCloudName(String miniCloudName) {
		this.miniCloudName = miniCloudName;
	}
}
