package com.zallavia.rf.to;

import com.zallavia.pcbd.domain.SearchIndex;

/**
 * Pairs an optional conflict file name with a search index; the name stays null until set, which
 * callers can read as no conflict.
 */
public class UploadStatusAndIndexTO {

	private String conflictFileName = null;

	private SearchIndex searchIndex;

	/**
	 * @return the conflictFileName
	 */
	public String getConflictFileName() {
		return conflictFileName;
	}

	/**
	 * @param conflictFileName
	 *            the conflictFileName to set
	 */
	public void setConflictFileName(String conflictFileName) {
		this.conflictFileName = conflictFileName;
	}

	/**
	 * @return the searchIndex
	 */
	public SearchIndex getSearchIndex() {
		return searchIndex;
	}

	/**
	 * @param searchIndex
	 *            the searchIndex to set
	 */
	public void setSearchIndex(SearchIndex searchIndex) {
		this.searchIndex = searchIndex;
	}

}
