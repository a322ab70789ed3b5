// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.element.response;

import com.zallavia.paracloud.element.FileListElement;
import com.zallavia.paracloud.element.FileRenamedListElement;

public class CrawlResponseElement {

	private FileListElement deletedFileList;
	private FileListElement downloadFileList;
	private FileListElement filesNotToAddList;
	private FileRenamedListElement renameList;

	public FileListElement getDeletedFileList() {
		return deletedFileList;
	}

	public void setDeletedFileList(FileListElement deletedFileList) {
		this.deletedFileList = deletedFileList;
	}

	public FileListElement getDownloadFileList() {
		return downloadFileList;
	}

	public void setDownloadFileList(FileListElement downloadFileList) {
		this.downloadFileList = downloadFileList;
	}

	public FileListElement getFilesNotToAddList() {
		return filesNotToAddList;
	}

	public void setFilesNotToAddList(FileListElement filesNotToAddList) {
		this.filesNotToAddList = filesNotToAddList;
	}

	public FileRenamedListElement getRenameList() {
		return renameList;
	}

	public void setRenameList(FileRenamedListElement renameList) {
		this.renameList = renameList;
	}
}
