package com.zallavia.rf.service;

import com.zallavia.paracloud.element.FileElement;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;
import com.zallavia.rf.to.FileAndBackupPathListTO;

import java.util.List;

/**
 * Purge operations for old file revisions and trash.
 */
public interface DeleteTimerService {

	List<FileRevision> getFilesToDeleteFromDb(int zallaviaCloudId, String cloudName, long timeOffset);

	FileAndBackupPathListTO getExistingLinkedPaths(int zallaviaCloudId, String cloudName, List<String> fileFsPaths, long timeOffset);

	Long getCountOfAllLatestFileRevisions(int zallaviaCloudId, String cloudName, long revisionCount);

	void deleteListsFromTables(int zallaviaCloudId, String cloudName, List<FileRevision> fileRevisions);

	/**
	 * offset and limit page through the latest revisions, so repeated calls move through the data
	 * in batches.
	 */
	void deleteOlderFileRevisionsBasedOnRevisionCount(int zallaviaCloudId, String cloudName, Cloud cloud, 
			int versionsTokeep, int offset, int limit);

	void deleteAllOlderFileRevision(int zallaviaCloudId, String cloudName, Cloud cloud, int offset, int limit);

	void saveTask(int zallaviaCloudId, String cloudName);

	void deleteFileEntryFromTrashDirectly(int zallaviaCloudId, String cloudName, Cloud cloud, boolean isSearchEnabled,
			List<BackUpImage> backUpImageVersions, User user, MiniCloud miniCloud);

	/**
	 * This overload deletes all versions of a single file element, or a folder and everything under it, instead of a list of versions.
	 */
	void deleteFileEntryFromTrashDirectly(int zallaviaCloudId, String userName, String cloudName, Cloud cloud, boolean isSearchEnabled,
			FileElement fileElement, User user, MiniCloud miniCloud);

}
