/*
 * Holds a list of file revisions and a list of backup images as one transfer object. Both lists
 * start empty rather than null, but the setters store whatever reference is passed, including
 * null.
 */
package com.zallavia.rf.to;

import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.FileRevision;

import java.util.ArrayList;
import java.util.List;

public class DeletedFileAndBackupRevisionTO {

	List<FileRevision> fileRevisions = new ArrayList<FileRevision>();
	List<BackUpImage> backUpImages = new ArrayList<BackUpImage>();

	public List<FileRevision> getFileRevisions() {
		return fileRevisions;
	}

	public void setFileRevisions(List<FileRevision> fileRevisions) {
		this.fileRevisions = fileRevisions;
	}

	public List<BackUpImage> getBackUpImages() {
		return backUpImages;
	}

	public void setBackUpImages(List<BackUpImage> backUpImages) {
		this.backUpImages = backUpImages;
	}

}
