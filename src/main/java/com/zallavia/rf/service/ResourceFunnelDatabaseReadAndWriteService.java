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

	ConsolidatedImage readFromAccordingToPathDatabase(int zallaviaCloudId, String userName, String cloudName, String relativePath, String fileName);

	void saveToDatabase(int zallaviaCloudId, String cloudName, ConsolidatedImage consolidatedImage);

	BackUpImage readFromDBUsingPathAndFileName(int zallaviaCloudId, String cloudName, String userName, String relativePath, String fileName,
			User user, MiniCloud miniCloud);

	DeviceCrawlHistory readFromDeviceCrawlHistory(int zallaviaCloudId, String cloudName, String regID, int miniCloudId);

	/**
	 * Marks the parent folder records of the image present again, with an ADDED revision each,
	 * walking up its path until a parent is missing or already present.
	 */
	void createParentFolderIfNotExists(int zallaviaCloudId, String cloudName, ConsolidatedImage consolidatedImage, String regId, String fsPath,
			String userName);

	void saveFolderRevisionToDatabase(int zallaviaCloudId, String cloudName, FileRevision fileRevision);
	
	/**
	 * Throws IOException because it also moves the uploaded file from fileIntermediateLocation
	 * to its place on disk.
	 */
	String saveFileRevisionToDatabase(int zallaviaCloudId, String userName, String cloudName, Cloud cloud,
			FileRevision fileRevision, File fileIntermediateLocation, String regId, String fsPath, long fileSizeinBytes, ConsolidatedImage oldImage) throws IOException;
	
	/**
	 * This overload also deletes the given file from disk, unlike the overload below.
	 */
	public void deleteFileRevisionPermanently(int zallaviaCloudId, String userName, String cloudName, File file,
			FileRevision fileRevision);
	
	public void deleteFileRevisionPermanently(int zallaviaCloudId, String userName, String cloudName, FileRevision fileRevision);
	
	public FileRevision getLatestFileRevision(int zallaviaCloudId, String userName, String cloudName, ConsolidatedImage consolidatedImage);
	
	public boolean markForSharing(int zallaviaCloudId, String userName, String cloudName, String relativePath, String fileName, boolean share, String sharedBy,
			boolean isPathInsideMC);
	
	/**
	 * This overload shares with a list of users by e-mail, where the other only marks the
	 * record as shared by sharedBy.
	 */
	public boolean markForSharing(int zallaviaCloudId, String userName, String cloudName, String relativePath, String fileName, boolean share, boolean fileSharedByMe,
			List<String> emailIds, String sharedBy, boolean isPathInsideMC);

	void updateModifiedTimeStamp(int zallaviaCloudId, String userName, String cloudName, String path, long modifiedTime);

	String saveFileRevisionToDatabaseForSync(int zallaviaCloudId, String userName, String cloudName, Cloud cloud, FileRevision fileRevision,
			File fileIntermediateLocation, String regId, String fsPath, long fileSizeinBytes, ConsolidatedImage oldImage) throws IOException;

}
