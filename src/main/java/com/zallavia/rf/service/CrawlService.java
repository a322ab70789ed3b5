/*
 * Declares crawl operations: recording and looking up device crawl history by timestamp, listing
 * image records for a folder at a time or within a time window, marking deleted files and fetching
 * file revisions. ConsolidatedImage queries are keyed by cloud id, cloud name and user name.
 * BackUpImage queries also take the User and, for some, a MiniCloud.
 */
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
	 * Looks up the crawl history entry a device recorded for the mini cloud with the given client
	 * crawl timestamp.
	 */
	DeviceCrawlHistory getServerDetailsForTimeStamp(int cloudId,String cloudName, String lastSuccessfulTimeStamp, String deviceUuid, String miniCloudId);

	/**
	 * Finds the device's newest crawl entry for the mini cloud, skipping the one whose server
	 * crawl time equals lastServerTimeStamp.
	 */
	DeviceCrawlHistory getLastServerDetailExcludingCurrentTimeStamp(int cloudId,String cloudName, long lastServerTimeStamp, String deviceUuid, String miniCloudId);

	/**
	 * Stores the given crawl history entry, the same kind of record that the two timestamp lookups
	 * above return.
	 */
	void registerDeviceForCrawl(int cloudId,String cloudName, DeviceCrawlHistory deviceCrawlHistory);
	
	List<ConsolidatedImage> getAllPresentRecordsForBasePath(int cloudId,String userName, String cloudName, long endTime, String baseFolderName);
	
	List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolder(int cloudId,String userName, String cloudName, long startTime,
			long endTime,String regId, String folderPath, boolean exists);

	/**
	 * Same as getAllPresentRecordsForBasePath, but drops records under any of the given mini-cloud
	 * names.
	 */
	List<ConsolidatedImage> getAllPresentRecordsForBasePathExceptMiniclouds(int cloudId, String userName, String cloudName, long endTime, String folderPath,List<String> miniclouds);

	/**
	 * Same time-window query as getRecordsBetweenTimeStampsForFolder, with records under the
	 * listed mini clouds left out.
	 */
	List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderExceptMiniclouds(int cloudId, String userName, String cloudName, long startTime, long endTime, String regId, String folderPath, List<String> miniclouds,boolean exists);

	/**
	 * Takes the deleted FileElements together with the current server crawl timestamp, the device
	 * and the mini-cloud elements, and returns a list of SearchIndex entries.
	 */
	List<SearchIndex> markFilesAsDeletedInConsolidatedImage(int cloudId, String cloudName, Cloud cloud, List<FileElement> deletedList, long serverCurrentCrawlTimestamp,
			String regId, boolean isAndroidDevice, Device device, String fsPath, String status, 
			List<MiniCloudElement> miniCloudElements);

	/**
	 * The revision lookups here, including the two that follow, take identical parameters and are
	 * keyed by the ObjectId of a ConsolidatedImage record.
	 */
	FileRevision getLatestRevision(int cloudId, String cloudName, ObjectId consolidatedImageId);

	FileRevision getLatestRevisionForDownload(int cloudId, String cloudName, ObjectId consolidatedImageId);

	/**
	 * Unlike the other range queries, this takes no cloudName or userName.
	 */
	List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderForMC(int cloudId, long startTime,
			long endTime, String regId, String folderPath, boolean exists);
	/**
	 * Takes exactly the same parameters as getRecordsBetweenTimeStampsForFolder.
	 */
	List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderForSync(int cloudId, String userName, String cloudName, long startTime,
			long endTime,String regId, String folderPath, boolean exists);

	FileRevision getLatestAddedStateRevision(int cloudId, String cloudName, ObjectId consolidatedImageId);

	/**
	 * Counterpart of markFilesAsDeletedInConsolidatedImage for BackUpImage records; it takes no
	 * separate cloudId or cloudName, only the Cloud object.
	 */
	List<SearchIndex> markFilesAsDeletedInBackUpImage(Cloud cloud, List<FileElement> deletedList, long serverCurrentCrawlTimestamp,
			String regId, boolean isAndroidDevice, Device device, String fsPath, String status, List<MiniCloudElement> miniCloudElements);

	/**
	 * Overloads the ConsolidatedImage method of the same name; the added User parameter selects
	 * this BackUpImage version.
	 */
	List<BackUpImage> getAllPresentRecordsForBasePathExceptMiniclouds(int cloudId, String userName, String cloudName, long curTimeStamp,
			String folderPath, List<String> miniclouds, User user);

	List<BackUpImage> getAllPresentRecordsForBasePathBI(int cloudId, String userName, String cloudName, long serverCurrentCrawlTimestamp,
			String baseFolderName, User user, MiniCloud miniCloud);

	/**
	 * Overload of the ConsolidatedImage variant, told apart by the trailing User; here the exists
	 * flag comes before User, while in the other overload it comes last.
	 */
	List<BackUpImage> getRecordsBetweenTimeStampsForFolderExceptMiniclouds(int cloudId, String userName, String cloudName, long startTimeStamp,
			long endTimeStamp, String regID, String folderPath, List<String> miniclouds, boolean exist, User user);

	List<BackUpImage> getRecordsBetweenTimeStampsForFolderBI(int cloudId, String userName, String cloudName, long lastServerTimeStamp,
			long serverCurrentCrawlTimestamp, String regId, String baseFolderName, boolean exists, User user, MiniCloud miniCloud);

	/**
	 * Looks up BackUpImage records by device path rather than by a time window, with isFolder
	 * passed alongside the path.
	 */
	List<BackUpImage> getSyncBackUpImagesByDevicePath(int cloudId, String cloudName, String userName, String devicePath, boolean isFolder,
			User user, MiniCloud miniCloud);


}
