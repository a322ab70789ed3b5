package com.zallavia.rf.service;

import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.DeviceCrawlHistory;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Reads and writes consolidated images and file revisions for one cloud.
 */
public interface ResourceFunnelDatabaseReadAndWriteService {

	ConsolidatedImage readFromAccordingToPathDatabase(int zallaviaCloudId, String cloudName, String userName, String clientFilePath, String cloudUserId);

	void saveToDatabase(int zallaviaCloudId, String cloudName, ConsolidatedImage consolidatedImage);

	BackUpImage readFromDBUsingPathAndFileName(int zallaviaCloudId, String cloudName, String userName, String relativePath, String fileName,
			User user, MiniCloud miniCloud);

	DeviceCrawlHistory readFromDeviceCrawlHistory(int zallaviaCloudId, String cloudName, String crawlId, int userName);

	/**
	 * Creates any missing parent folder entries so the image can be stored under its path.
	 */
	void createParentFolderIfNotExists(int zallaviaCloudId, String cloudName, ConsolidatedImage consolidatedImage, String path, String fileElementPath,
			String userName);

	void saveFolderRevisionToDatabase(int zallaviaCloudId, String cloudName, FileRevision fileRevision);
	
	/**
	 * Throws IOException because it also works with files on disk through destinationFile and
	 * tempPath.
	 */
	String saveFileRevisionToDatabase(int zallaviaCloudId, String cloudName, String mcDeviceName, Cloud cloud,
			FileRevision fileRevision, File destinationFile, String tempPath, String path, long timeStamp, ConsolidatedImage existingRecord) throws IOException;
	
	/**
	 * This overload also takes a temp path and file, unlike the user-name overload below.
	 */
	public void deleteFileRevisionPermanently(int zallaviaCloudId, String cloudName, String tempPath, File file,
			FileRevision fileRevision);
	
	public void deleteFileRevisionPermanently(int zallaviaCloudId, String cloudName, String userName, FileRevision fileRevision);
	
	public FileRevision getLatestFileRevision(int zallaviaCloudId, String cloudName, String cloudpath, ConsolidatedImage consolidatedImage);
	
	public boolean markForSharing(int zallaviaCloudId, String cloudName, String userName, String path, String deviceId, boolean isShared, String sharedWith,
			boolean isFolder);
	
	/**
	 * This overload shares with a list of users and records an owner, where the other takes one
	 * sharedWith value.
	 */
	public boolean markForSharing(int zallaviaCloudId, String cloudName, String userName, String path, String deviceId, boolean isShared, boolean isFolder,
			List<String> userList, String owner, boolean isDirectSave);

	void updateModifiedTimeStamp(int zallaviaCloudId, String cloudName, String userName, String path, long modifiedTime);

	String saveFileRevisionToDatabaseForSync(int zallaviaCloudId, String cloudName, String mcDeviceName, Cloud cloud, FileRevision fileRevision,
			File destinationFile, String tempPath, String userName, long timeStamp, ConsolidatedImage existingRecord) throws IOException;

}
