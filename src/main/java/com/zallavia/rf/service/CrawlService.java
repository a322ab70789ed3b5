package com.zallavia.rf.service;

import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceCrawlHistory;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.SearchIndex;
import com.zallavia.pcbd.domain.User;

import java.util.List;

import org.bson.types.ObjectId;

public interface CrawlService {

	/**
	 * Looks up the crawl history entry a device and user recorded for the given timestamp string.
	 */
	DeviceCrawlHistory getServerDetailsForTimeStamp(int cloudId,String cloudName, String deviceSerialNo, String userName, String timeStamp);

	/**
	 * Finds the newest earlier crawl entry, skipping the one whose time equals
	 * currentInEpochMillis.
	 */
	DeviceCrawlHistory getLastServerDetailExcludingCurrentTimeStamp(int cloudId,String cloudName, long currentInEpochMillis, String deviceSerialNo, String userName);

	void registerDeviceForCrawl(int cloudId,String cloudName, DeviceCrawlHistory deriveDeviceHistory);
	
	List<ConsolidatedImage> getAllPresentRecordsForBasePath(int cloudId,String cloudName, String deviceSerialNo, long endTime, String basePath);
	
	List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolder(int cloudId,String cloudName, String deviceSerialNum, long startTime,
			long endTime,String folderPath, String userName,boolean isSharedCloud);

	/**
	 * Same as getAllPresentRecordsForBasePath, but drops records under any of the given mini-cloud
	 * folder paths.
	 */
	List<ConsolidatedImage> getAllPresentRecordsForBasePathExceptMiniclouds(int cloudId, String cloudName, String deviceSerialNo, long endTime, String basePath,List<String> miniCloudFolderPaths);

	/**
	 * Same time-window query as getRecordsBetweenTimeStampsForFolder, with records under the
	 * listed mini-cloud paths left out.
	 */
	List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderExceptMiniclouds(int cloudId, String cloudName, String deviceSerialNum, long startTime, long endTime, String folderPath, String userName,List<String> miniCloudFolderPaths,boolean isSharedCloud);

	List<SearchIndex> markFilesAsDeletedInConsolidatedImage(int cloudId, String cloudName, Cloud cloud, List<FileElement> fileElements, long time,
			String deviceSerialNo, boolean isFolder, Device device, String userName, String folderPath, 
			List<MiniCloudElement> miniCloudElements);

	FileRevision getLatestRevision(int cloudId, String cloudName, ObjectId fileId);

	FileRevision getLatestRevisionForDownload(int cloudId, String cloudName, ObjectId id);

	/**
	 * Unlike the other range queries, this takes no cloudName or userName, and deviceSerialNum
	 * comes after the two timestamps.
	 */
	List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderForMC(int cloudId, long startTime,
			long endTime, String deviceSerialNum, String folderPath, boolean isFolders);
	List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderForSync(int cloudId, String cloudName, String deviceSerialNum, long startTime,
			long endTime,String folderPath, String userName,boolean includeSubFolders);

	FileRevision getLatestAddedStateRevision(int cloudId, String cloudName, ObjectId fileElementId);

	List<SearchIndex> markFilesAsDeletedInBackUpImage(Cloud cloud, List<FileElement> deletedList, long serverCurrentCrawlTimestamp,
			String regId, boolean isAndroidDevice, Device device, String fsPath, String status, List<MiniCloudElement> miniCloudElements);

	List<BackUpImage> getAllPresentRecordsForBasePathExceptMiniclouds(int cloudId, String userName, String cloudName, long curTimeStamp,
			String folderPath, List<String> miniclouds, User user);

	List<BackUpImage> getAllPresentRecordsForBasePathBI(int cloudId, String userName, String cloudName, long serverCurrentCrawlTimestamp,
			String baseFolderName, User user, MiniCloud miniCloud);

	List<BackUpImage> getRecordsBetweenTimeStampsForFolderExceptMiniclouds(int cloudId, String userName, String cloudName, long startTimeStamp,
			long endTimeStamp, String regID, String folderToSyncList, List<String> miniclouds, boolean exist, User user);

	List<BackUpImage> getRecordsBetweenTimeStampsForFolderBI(int cloudId, String userName, String cloudName, long lastServerTimeStamp,
			long serverCurrentCrawlTimestamp, String regId, String baseFolderName, boolean exists, User user, MiniCloud miniCloud);

	List<BackUpImage> getSyncBackUpImagesByDevicePath(int cloudId, String cloudName, String userName, String devicePath, boolean isFolder,
			User user, MiniCloud miniCloud);


}
