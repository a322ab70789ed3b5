// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.element;

import java.util.Objects;

public class FileElement {

	private String fileCompletePath;
	private String fileName;
	private long lastModifiedTimestamp;
	private boolean exists;
	private boolean folder;
	private String md5checksum;
	private String metaData;
	private String size;
	private long crawlTimestamp;
	private String thumbnailPath;
	private String fileRevisionId;
	private String storagePlace;
	private String miniCloudId;

	public String getFileCompletePath() {
		return fileCompletePath;
	}

	public void setFileCompletePath(String fileCompletePath) {
		this.fileCompletePath = fileCompletePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public String getMd5checksum() {
		return md5checksum;
	}

	public void setMd5checksum(String md5checksum) {
		this.md5checksum = md5checksum;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public long getCrawlTimestamp() {
		return crawlTimestamp;
	}

	public void setCrawlTimestamp(long crawlTimestamp) {
		this.crawlTimestamp = crawlTimestamp;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getFileRevisionId() {
		return fileRevisionId;
	}

	public void setFileRevisionId(String fileRevisionId) {
		this.fileRevisionId = fileRevisionId;
	}

	public String getStoragePlace() {
		return storagePlace;
	}

	public void setStoragePlace(String storagePlace) {
		this.storagePlace = storagePlace;
	}

	public String getMiniCloudId() {
		return miniCloudId;
	}

	public void setMiniCloudId(String miniCloudId) {
		this.miniCloudId = miniCloudId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FileElement)) {
			return false;
		}
		FileElement other = (FileElement) o;
		return lastModifiedTimestamp == other.lastModifiedTimestamp
				&& Objects.equals(fileCompletePath, other.fileCompletePath)
				&& Objects.equals(fileName, other.fileName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fileCompletePath, fileName, lastModifiedTimestamp);
	}
}
