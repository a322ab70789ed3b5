package com.zallavia.rf.to;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two lists of path strings, one for backups and one for file revisions; each starts as an
 * empty list.
 */
public class FileAndBackupPathListTO {

	List<String> backupList = new ArrayList<>();
	List<String> fileRevisionList = new ArrayList<>();

	/**
	 * @return the backupList
	 */
	public List<String> getBackupList() {
		return backupList;
	}

	/**
	 * @param backupList
	 *            the backupList to set
	 */
	public void setBackupList(List<String> backupList) {
		// Keeps the passed list as is, including null.
		this.backupList = backupList;
	}

	/**
	 * @return the fileRevisionList
	 */
	public List<String> getFileRevisionList() {
		return fileRevisionList;
	}

	/**
	 * @param fileRevisionList
	 *            the fileRevisionList to set
	 */
	public void setFileRevisionList(List<String> fileRevisionList) {
		this.fileRevisionList = fileRevisionList;
	}

}
