/*
 * Removes old file revisions and trashed backup images for a cloud. It deletes their database
 * rows, their files and thumbnails on disk, and adjusts the size counters. Revision pruning reads
 * one page of each file's latest revisions. The consolidated image ids of that page drive two
 * ranked queries, one for non-DELETED and one for DELETED revisions, and rows ranked past the keep
 * count are removed. Trash deletion turns a file element into its backup image records, walking
 * child folders recursively when the element is a folder. For each image it then removes the disk
 * copies, lowers chunk reference counts, records search index removals, reduces sizes and deletes
 * the record.
 */
package com.zallavia.rf.service.impl;

import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.constant.PCHelperConstant.REVISION_STATUS;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.util.DiskSpaceHelper;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DeleteTaskHistoryDao;
import com.zallavia.pcbd.dao.ExternalStorageBackupFileDao;
import com.zallavia.pcbd.dao.FileRevisionDao;
import com.zallavia.pcbd.dao.SearchIndexDao;
import com.zallavia.pcbd.dao.SyncBackUpImageDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UserSyncOverViewDao;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.ChunkDetail;
import com.zallavia.pcbd.domain.ChunkFile;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.DeleteTaskHistory;
import com.zallavia.pcbd.domain.DeletedSearchIndex;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.SyncOverView;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserSyncOverView;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.rf.service.DeleteTimerService;
import com.zallavia.rf.service.SearchService;
import com.zallavia.rf.to.FileAndBackupPathListTO;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Holds no state of its own beyond the logger and the DAOs and services it is given, so each call
 * works only through those collaborators.
 */
public class DeleteTimerServiceImpl implements DeleteTimerService {

    Logger                    logger = LogManager.getLogger(DeleteTimerServiceImpl.class);
    /**
     * These five DAOs are filled only through the setters below, not by annotation, so any method
     * that uses one before its setter has run fails with a NullPointerException.
     */
    private DeleteTaskHistoryDao deleteTaskHistoryDao;
    private FileRevisionDao   fileRevisionDao;
    private UserDao           userDao;
    private UserSyncOverViewDao userSyncOverViewDao;
    private ConsolidatedImageDao consolidatedImageDao;

    /**
     * This DAO is also reachable through setExternalStorageBackupFileDao, so either field
     * injection or the setter can supply it.
     */
    @Autowired
    private ExternalStorageBackupFileDao externalStorageBackupFileDao;

    @Autowired
    private SyncBackUpImageDAO syncBackUpImageDAO;

    @Resource
    private SearchIndexDao searchIndexDao;

    @Autowired
    private SearchService     searchService;

    public UserDao getUserDao() {
        return userDao;
    }

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public UserSyncOverViewDao getUserSyncOverViewDao() {
        return userSyncOverViewDao;
    }

    public void setUserSyncOverViewDao(UserSyncOverViewDao userSyncOverViewDao) {
        this.userSyncOverViewDao = userSyncOverViewDao;
    }

    public void setConsolidatedImageDao(ConsolidatedImageDao consolidatedImageDao) {
        this.consolidatedImageDao = consolidatedImageDao;
    }

    public void setFileRevisionDao(FileRevisionDao fileRevisionDao) {
        this.fileRevisionDao = fileRevisionDao;
    }

    public void setDeleteTaskHistoryDao(DeleteTaskHistoryDao deleteTaskHistoryDao) {
        this.deleteTaskHistoryDao = deleteTaskHistoryDao;
    }

    public void setExternalStorageBackupFileDao(ExternalStorageBackupFileDao externalStorageBackupFileDao) {
        this.externalStorageBackupFileDao = externalStorageBackupFileDao;
    }

    @Override
    public List<FileRevision> getFilesToDeleteFromDb(int cloudId, String cloudName,
            long timeOffset) {
        // The DELETED status name goes to the query as a string together with timeOffset; all
        // filtering happens in the DAO.
        return fileRevisionDao.getAllOlderRevisionsExcludingCurrentRevision(cloudId, cloudName,
                REVISION_STATUS.DELETED.toString(), timeOffset);
    }

    @Override
    public FileAndBackupPathListTO getExistingLinkedPaths(int cloudId, String cloudName,
            List<String> fileFsPaths, long timeOffset) {
        // When the input is null or empty no query runs, and the returned object carries an empty
        // list rather than null.
        List<String> existingFileFsPaths = new ArrayList<>();
        if (fileFsPaths != null && !fileFsPaths.isEmpty()) {
            existingFileFsPaths = fileRevisionDao.getRevisionsAccordingToFilePath(cloudId,
                    cloudName, fileFsPaths, timeOffset);
        }
        FileAndBackupPathListTO andBackupPathListTO = new FileAndBackupPathListTO();
        andBackupPathListTO.setFileRevisionList(existingFileFsPaths);
        return andBackupPathListTO;
    }

    @Override
    public void deleteListsFromTables(int cloudId, String cloudName,
            List<FileRevision> fileRevisions) {
        // Each revision is removed by its own DAO call, in list order; a null list throws before
        // any deletion.
        for (FileRevision fileRevision : fileRevisions) {
            fileRevisionDao.deleteRevision(cloudId, cloudName, fileRevision);
        }
    }

    @Override
    public void saveTask(int cloudId, String cloudName) {
        DeleteTaskHistory deleteTaskHistory = new DeleteTaskHistory();
        // The wall clock time in milliseconds, taken when the task is recorded, is the only field
        // set on the history entry.
        deleteTaskHistory.setDeleteServerTime(System.currentTimeMillis());
        deleteTaskHistoryDao.saveSuccessfulDeleteOperation(cloudId, cloudName, deleteTaskHistory);
    }

    @Override
    public void deleteOlderFileRevisionsBasedOnRevisionCount(int cloudId, String cloudName,
            Cloud cloud, int versionsTokeep, int offset, int limit) {

    	// Removes file revisions past the newest versionsTokeep, page by page, for the latest
    	// revisions in the offset and limit window. Surplus non-deleted revisions also lose their
    	// disk file, thumbnail and cloud size.
    	List<String> filePaths = new ArrayList<>();
    	List<ObjectId> fileRevisionIds = new ArrayList<>();
    	List<ObjectId> consoIdList = new ArrayList<>();

    	// versionsTokeep is passed to this query along with the page window, so which revisions
    	// count as latest is decided in the DAO.
    	List<FileRevision> latestFileRevisions = fileRevisionDao
    			.getAllLatestFileRevisions(cloudId, cloudName, REVISION_STATUS.DELETED.toString(),
    					versionsTokeep, offset, limit);

    	// An empty page ends the call before either pass, so nothing is deleted and no size
    	// changes.
    	if (latestFileRevisions.isEmpty()) {
    		return;
    	}
    	for (FileRevision latestFileRevision : latestFileRevisions) {
    		// A revision without a consolidated image throws a NullPointerException here, which
    		// stops the whole page.
    		consoIdList.add(latestFileRevision.getConsolidatedImage().getId());
    	}

    	// The casts below expect both columns to come back as BigInteger, and any other numeric
    	// type throws a ClassCastException.
    	List<Object[]> objects = fileRevisionDao.getAllRevisionsExcludingStatusStartingFrom(cloudId,
    			cloudName, consoIdList, REVISION_STATUS.DELETED.toString(),
    			versionsTokeep);
    	List<Long> surplusRevisionIds = new ArrayList<>();

    	for (Object[] object : objects) {
    		// Each row holds the revision id in the first column and a count in the second. Only
    		// rows whose count exceeds versionsTokeep are kept; with versionsTokeep
    		// of 3, a row counting 4 is deleted and one counting 3 stays.
    		if (((BigInteger) object[1]).intValue() > versionsTokeep) {
    			surplusRevisionIds.add(((BigInteger) object[0]).longValue());
    		}
    	}

    	// With no surplus present revision the first pass has nothing to do, but the second pass
    	// below still runs for the surplus DELETED revisions.
    	List<FileRevision> fileRevisions = surplusRevisionIds.isEmpty() ? new ArrayList<>()
    			: fileRevisionDao.getAllRevisions(cloudId, cloudName, surplusRevisionIds);

    	/*
    	 * Collect all fileSystemPath of file revisions which needs to be deleted.
		 */
		for (FileRevision fileRevision : fileRevisions) {
			// A revision with a null fsPath still loses its row and its size, but it adds no path
			// to the shared path lookup.
			if (fileRevision.getfSPath() != null) {
				filePaths.add(fileRevision.getfSPath());
			}
			fileRevisionIds.add(fileRevision.getId());
		}
		
		/*
		 * Collect all fileSystemPath of files which shouldnt be deleted.
		 */
		HashSet<String> existingPaths = new HashSet<>();
		// When no surplus revision was found the lookup is skipped and the set stays empty.
		if(!fileRevisionIds.isEmpty()) {
			// Any path returned here keeps its file and thumbnail at the check below, although the
			// revision's row is still deleted.
			existingPaths = new HashSet<>(fileRevisionDao.getRevisionsAccordingToFilePath(
					cloud.getCloudId(), cloudName, filePaths, fileRevisionIds));
		}

		for (FileRevision fileRevision : fileRevisions) {
			// Folders never have a disk file removed here, yet their rows are deleted and their
			// size is still subtracted when not DELETED.
			if (!fileRevision.isFolder()) {
				/*
				 * Compare fsPath of current revision with linked revisions, if not present in the list then
				 * delete the physical file from disk.
				 */
				if (!existingPaths.contains(fileRevision.getfSPath())) {
					// The disk path is the cloud's base folder, then "ZallaVia", a separator and
					// the revision's fsPath. The thumbnail path mirrors it under the thumbnails
					// base.
					String filePath = PCHelperConstant
							.getPropertyFileValueZallaviaFolderBasePath(cloud.getCloudName())
							+ "ZallaVia" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
							+ fileRevision.getfSPath();
					File file = new File(filePath);
					// File.delete returns false rather than throwing when the file is missing or
					// can't be removed, and the result is ignored, so the database deletion goes
					// ahead either way.
					file.delete();

					File thumbnailFile = new File(PCHelperConstant
							.getPropertyFileValueZallaviaThumbnailsBasePath(cloud.getCloudName())
							+ "ZallaVia" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
							+ fileRevision.getfSPath());
					thumbnailFile.delete();
				}
			}
			// The stored size is multiplied by 1024 and rounded before the row is deleted; a size
			// of 2.5 gives 2560.
			long fileSize = Math.round(fileRevision.getSize() * 1024d);
			/*
			 * Delete the BU file revision entries from ZallaVia DB.
			 */

			fileRevisionDao.deleteRevision(cloud.getCloudId(), cloudName, fileRevision);

			/*
			 * Update Cloud size only if file is not in deleted state.
			 */
			if (!fileRevision.getStatus().equals(REVISION_STATUS.DELETED.toString())) {
				DiskSpaceHelper.updateCloudSize(cloud.getCloudName(), 0, fileSize);
			}

		}

		// The second pass ranks only DELETED revisions of the same consolidated images. Surplus
		// ones lose just their rows, with no disk or size change, because DELETED revisions are
		// excluded from the cloud size update above.
		List<Object[]> deletedObjects = fileRevisionDao.getAllRevisionsWithStatusStartingFrom(cloudId,
				cloudName, consoIdList, REVISION_STATUS.DELETED.toString(),
				versionsTokeep);
		List<Long> surplusDeletedRevisionIds = new ArrayList<>();

		for (Object[] object : deletedObjects) {
			if (((BigInteger) object[1]).intValue() > versionsTokeep) {
				surplusDeletedRevisionIds.add(((BigInteger) object[0]).longValue());
			}
		}

		// With no surplus DELETED revision there is nothing left to remove in this page.
		if (surplusDeletedRevisionIds.isEmpty()) {
			return;
		}

		List<FileRevision> surplusDeletedRevisions = fileRevisionDao.getAllRevisions(cloudId, cloudName,
				surplusDeletedRevisionIds);

		for (FileRevision fileRevision : surplusDeletedRevisions) {
			fileRevisionDao.deleteRevision(cloud.getCloudId(), cloudName, fileRevision);
		}

    }

    @Override
    public Long getCountOfAllLatestFileRevisions(int cloudId, String cloudName,
            long revisionCount) {
        // Uses the same DELETED status argument as the latest-revision query in the pruning
        // method, with revisionCount as the threshold.
        return fileRevisionDao.getCountOfAllLatestFileRevisions(cloudId, cloudName,
                REVISION_STATUS.DELETED.toString(), revisionCount);
    }

    @Override
    public void deleteAllOlderFileRevision(int cloudId, String cloudName, Cloud cloud, int offset,
            int limit) {
        // A keep count of 1 leaves only the newest revision per file, so any ranked row counting 2
        // or more is removed.
        deleteOlderFileRevisionsBasedOnRevisionCount(cloudId, cloudName, cloud, 1, offset, limit);
    }

    /**
     * Deletes the given backup image versions from disk and from the DB
     */

    @Override
    public void deleteFileEntryFromTrashDirectly(int cloudId, String cloudName, Cloud cloud,
            boolean isSearchEnabled, List<BackUpImage> backUpImageVersions, User user,
            MiniCloud miniCloud) {
        // An empty list is a no-op, while a null list throws a NullPointerException.
        if (backUpImageVersions.isEmpty()) {
            return;
        }
        for (BackUpImage backUpImage : backUpImageVersions) {
            // The search index user name is empty when there is no user, and also whenever a mini
            // cloud is given, even if a user is present.
            String userNameVal = (user != null) ? user.getUserName() : "";
            if (miniCloud != null) {
                userNameVal = "";
            }
            // The backup file path is the backup base folder, then the device UUID, a separator
            // and the fsPath, with no ZallaVia segment as revision paths have.
            String filePath = PCHelperConstant
                    .getPropertyFileValueZallaviaBackupFolderBasePath(cloud.getCloudName())
                    + backUpImage.getDeviceUUID() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + backUpImage.getfSPath();
            File file = new File(filePath);
            file.delete();

            // The backup thumbnail sits under the thumbnails base in a backup folder, then the
            // device UUID and the fsPath.
            File thumbnailFile = new File(PCHelperConstant
                    .getPropertyFileValueZallaviaThumbnailsBasePath(cloud.getCloudName())
                    + "backup" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + backUpImage.getDeviceUUID() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
                    + backUpImage.getfSPath());
            thumbnailFile.delete();

            // Images already DELETED or RESTORED, matched case-insensitively, skip all chunk,
            // index and size accounting, so that accounting is not applied a second time. Their
            // files and records are still removed.
            if (!backUpImage.getStatus().equalsIgnoreCase(REVISION_STATUS.DELETED.toString())
                    && !backUpImage.getStatus()
                            .equalsIgnoreCase(REVISION_STATUS.RESTORED.toString())) {
                // A null chunk file list throws a NullPointerException here; an empty one skips
                // the reference count update.
                if (!backUpImage.getChunkFiles().isEmpty()) {
                    reduceRefCountInChunkDetail(cloudId, backUpImage.getChunkFiles(),
                            backUpImage.getUserName());
                }
                // The delete index entry is written only for files when search is on, but the
                // index update below runs for folders and with search off as well.
                if (!backUpImage.isFolder() && isSearchEnabled) {
                    DeletedSearchIndex deletedSearchIndex = new DeletedSearchIndex();
                    deletedSearchIndex.setId(backUpImage.getId());
                    deletedSearchIndex.setSync(true);
                    deletedSearchIndex.setCloudId(cloudId);
                    deletedSearchIndex.setCloudName(cloudName);
                    deletedSearchIndex.setUserName(userNameVal);
                    deletedSearchIndex.setDevicePath(backUpImage.getDevicePath());
                    searchIndexDao.addDeleteIndex(deletedSearchIndex);
                }
                searchService.updateDeleteFileIndex(cloudId, cloudName,
                        backUpImage.getId().toString(), REVISION_STATUS.DELETED.toString());
                // The two size updates scale differently: a size of 3.0 lowers the overview totals
                // by 3 and the cloud size by round(3.0 × 1024) = 3072.
                reduceStorageSizeInSyncOverview(backUpImage);
                long fileSize = Math.round(backUpImage.getSize() * 1024d);
                DiskSpaceHelper.updateCloudSize(cloud.getCloudName(), 0, fileSize);
            }
            // Every image's record is deleted, whatever its status, after its disk copies are
            // gone.
            syncBackUpImageDAO.deleteBackUpImage(cloudId, backUpImage, user, miniCloud);
        }

    }

    @Override
    public void deleteFileEntryFromTrashDirectly(int cloudId, String userName, String cloudName,
            Cloud cloud, boolean isSearchEnabled, FileElement fileElement, User user,
            MiniCloud miniCloud) {
        // These are the element's own records, matched by its parent path and file name, and they
        // form the start of the batch deleted later.
        List<BackUpImage> backUpImageVersionsList = syncBackUpImageDAO
                .getBackUpImageDBRecordsByDevicePathAndFileName(cloudId, userName, cloudName,
                        fileElement.getFileCompletePath(), fileElement.getFileName(), user,
                        miniCloud);
        // Taken before the folder walk; only records older than this instant are collected for the
        // subfolders, so records written during the walk stay.
        long lastModifiedTime = System.currentTimeMillis();

        if (!fileElement.isFolder()) {
            deleteFileEntryFromTrashDirectly(cloud.getCloudId(), cloudName, cloud, isSearchEnabled,
                    backUpImageVersionsList, user, miniCloud);
        } else {

            // A child's device path is the folder's parent path, a separator and the folder name,
            // which is how its direct children are found.
            String newPath = fileElement.getFileCompletePath() + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
                    + fileElement.getFileName();
            // This list is synchronized because the recursive walk adds to it from parallel stream
            // threads.
            List<BackUpImage> folderList = Collections.synchronizedList(new ArrayList<>());
            BackUpImage folderImage = syncBackUpImageDAO.getBackUpImageDBRecordByDevicePath(cloudId,
                    userName, cloudName, fileElement.getFileCompletePath(),
                    fileElement.getFileName(), user, miniCloud);

            // Seeding the list with the folder itself makes the loop below collect the folder's
            // direct contents too, not only those of its subfolders.
            folderList.add(folderImage);

            logger.debug("New Path : " + newPath);
            logger.debug("Last Modified Time : " + lastModifiedTime);

            getAllChildFoldersForBaseFolder(cloudId, cloudName, userName, newPath, folderList, user,
                    miniCloud);

            for (BackUpImage subFolder : folderList) {

                // The folder path is joined with a literal slash, the same form the recursive walk
                // uses.
                String folderDevicePath = subFolder.getDevicePath()+ "/" + subFolder.getFileName();
                List<BackUpImage> backUpImageListFromDB = syncBackUpImageDAO
                        .getAllRecordsBeforeCurrentTimeStamp(cloudId, userName, cloudName,
                                lastModifiedTime, folderDevicePath, user, miniCloud);
                // Results are appended to the element's own versions without removing duplicates,
                // so a record returned by both queries appears twice in the batch.
                backUpImageVersionsList.addAll(backUpImageListFromDB);
            }

            // All collected versions are deleted in one batch call, the folder record included.
            deleteFileEntryFromTrashDirectly(cloud.getCloudId(), cloudName, cloud, isSearchEnabled,
                    backUpImageVersionsList, user, miniCloud);
        }

    }

    /**
     * @param cloudId,userName,cloudName
     * @param filePath
     * 
     *            This method is use to get the all the child folder for folder
     */
    private void getAllChildFoldersForBaseFolder(int cloudId, String cloudName, String userName,
            String filePath, List<BackUpImage> syncFolderList, User user, MiniCloud miniCloud) {
        // Looks up the records whose device path equals filePath, which are the direct children of
        // that path.
        List<BackUpImage> backUpImageList = syncBackUpImageDAO
                .getBackUpImageDBRecordByOnlyDevicePath(cloudId, userName, cloudName, filePath, user,
                        miniCloud, true);
        // A null or empty result ends this branch of the recursion.
        if (!CollectionUtils.isEmpty(backUpImageList)) {
            syncFolderList.addAll(backUpImageList);
            // Each child is visited on the parallel stream, and its path is recursed into, so the
            // order of entries in syncFolderList is not fixed.
            Stream<BackUpImage> stream = backUpImageList.parallelStream();
            stream.forEach(syncFile -> {
                String devicePath = syncFile.getDevicePath() + "/" + syncFile.getFileName();
                getAllChildFoldersForBaseFolder(cloudId, cloudName, userName,
                        devicePath, syncFolderList, user, miniCloud);

            });

        }
    }

    private void syncConsolidateImageRecursion(String userName, String filePath, int cloudId,
            List<ConsolidatedImage> syncFileFolderRecursion, String cloudName) {

        List<ConsolidatedImage> conslImage = consolidatedImageDao
                .getConsolidatedImageDBRecordByOnlyDevicePath(cloudId, userName, cloudName,
                        filePath);

        if (!CollectionUtils.isEmpty(conslImage)) {
            List<ConsolidatedImage> filesList = conslImage.stream().filter(file -> !file.isFolder())
                    .collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(filesList)) {
                syncFileFolderRecursion.addAll(filesList);
            }

            Stream<ConsolidatedImage> stream = conslImage.stream()
                    .filter(file -> file.isFolder()).collect(Collectors.toList()).parallelStream();
            stream.forEach(syncFile -> {
                String devicePath = syncFile.getDevicePath() + "/" + syncFile.getFileName();
                if (syncFile.getDevicePath() != null && syncFile.getDevicePath() != "") {
                    devicePath = syncFile.getFileName();
                }
            });

        }
    }

    private void reduceRefCountInChunkDetail(int cloudId, List<ChunkFile> chunkFiles,
            String userName) {
        // The dedup value is looked up once per call and shared by every chunk.
        String dedupVal = getDedupValue(userName);
        for (ChunkFile chunkFile : chunkFiles) {
            ChunkDetail chunkDetail = externalStorageBackupFileDao.getChunkDetailForMd5ForRestore(
                    cloudId, chunkFile.getMd5(), dedupVal, userName, true, false);
            logger.debug("Chunk detail md5 is " + (chunkDetail != null ? chunkDetail.getMd5() : null));
            if (chunkDetail != null) {
                // The count never drops below zero: a count of 1 is saved as 0, while a count of 0
                // is left as it is and not written back.
                if (chunkDetail.getRefCount() > 0) {
                    int refCount = chunkDetail.getRefCount() - 1;
                    chunkDetail.setRefCount(refCount);
                    externalStorageBackupFileDao.updateChunkDetail(cloudId, chunkDetail);
                }
            }
        }
    }

    /**
     * Removes the file revisions and the consolidated image of the given consolidated image id
     * 
     * @param consId
     */
    public void removeDbEntries(String consId) {
        // Revisions go before their consolidated image; both calls use the fixed id 1, not a cloud
        // id.
        fileRevisionDao.removeRevisionsByConsId(1, consId);
        fileRevisionDao.removeConsolidatedImagebyId(1, consId);
    }

    private String getDedupValue(String userName) {
        String dedupVal = null;
        // When no user has this name the method returns null, and that null is passed on to the
        // chunk lookup as the dedup value.
        User user = userDao.getUserByName(1, userName);
        if (user != null) {
            SyncPolicy syncPolicy = userDao.getSyncPolicyByPolicyName(1, user.getSyncPolicyName());
            dedupVal = syncPolicy.getDedup();
        }
        return dedupVal;
    }

    public void reduceStorageSizeInSyncOverview(BackUpImage backUpImageRevision) {
        // Double.longValue truncates toward zero, so a size of 2.9 lowers the global total by 2.
        long fileSize = new Double(backUpImageRevision.getSize()).longValue();
        // The global overview under id 1 is read, reduced and saved back as one read then one
        // write.
        SyncOverView syncOverView = fileRevisionDao.getSyncOverview(1);
        long total = syncOverView.getTotalSizeUploaded();
        long actual = total - fileSize;
        syncOverView.setTotalSizeUploaded(actual);
        fileRevisionDao.saveSyncOverview(1, syncOverView);
        // A missing user or a user without a sync overview leaves the per-user figures unchanged.
        User user = userDao.getUserByName(1, backUpImageRevision.getUserName());
        if (user != null) {
            UserSyncOverView userSyncOverView = user.getUserSyncOverView();
            if (userSyncOverView != null) {
                total = 0;
                actual = 0;
                // Per-user storage stays a double and is reduced by the exact size, so 10.5 minus
                // 2.9 gives 7.6.
                double totald = userSyncOverView.getStorageUtilized();
                double actuald = totald - backUpImageRevision.getSize();
                userSyncOverView.setStorageUtilized(actuald);
                userSyncOverViewDao.saveUserSyncOverViewToDB(1, userSyncOverView);
            }
        }
    }

}
