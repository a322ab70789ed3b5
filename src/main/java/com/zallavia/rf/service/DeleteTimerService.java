package com.zallavia.rf.service;

import com.zallavia.paracloud.element.FileElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.FileRevision;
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

	void deleteFileEntryFromTrashDirectly(int zallaviaCloudId, String cloudName, Cloud cloud, List<FileRevision> listOfFileRevisionToDelete);

	/**
	 * This overload deletes a single file element for one device instead of a list of revisions.
	 */
	void deleteFileEntryFromTrashDirectly(int zallaviaCloudId, String cloudName, String deviceUUID, Cloud cloud, FileElement fileElement);

}
