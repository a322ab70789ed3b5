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
 * Purge operations for old file revisions and trash, driven by an age in days.
 */
public interface DeleteTimerService {

	List<FileRevision> getFilesToDeleteFromDb(int zallaviaCloudId, String cloudName, long purgeTimeInDays);

	FileAndBackupPathListTO getExistingLinkedPaths(int zallaviaCloudId, String cloudName, List<String> orphanFileRevisions, long rowLimit);

	Long getCountOfAllLatestFileRevisions(int zallaviaCloudId, String cloudName, long purgeTimeInDays);

	void deleteListsFromTables(int zallaviaCloudId, String cloudName, List<FileRevision> allfileRevisionInTrash);

	/**
	 * newSkip pages through revisions, so repeated calls move through the data in batches.
	 */
	void deleteOlderFileRevisionsBasedOnRevisionCount(int zallaviaCloudId, String cloudName, Cloud cloud, 
			int purgeTimeLong, int newSkip, int countForOneThousandOldFileRevisions);

	void deleteAllOlderFileRevision(int zallaviaCloudId, String cloudName, Cloud cloud, int purgeTimeInDays, int newSkip);

	void saveTask(int zallaviaCloudId, String cloudName);

	void deleteFileEntryFromTrashDirectly(int zallaviaCloudId, String cloudName, Cloud cloud, boolean isSearchEnabled,
			List<BackUpImage> backUpImageVersions, User user, MiniCloud miniCloud);

	/**
	 * This overload deletes all versions of a single file element, or a folder and everything under it, instead of a list of versions.
	 */
	void deleteFileEntryFromTrashDirectly(int zallaviaCloudId, String userName, String cloudName, Cloud cloud, boolean isSearchEnabled,
			FileElement fileElement, User user, MiniCloud miniCloud);

}
