/*
 * Persists upload, folder and sharing state through the DAOs and moves uploaded files into the
 * cloud's storage folder. Saving a file or folder revision first walks up the device path reviving
 * missing parent folder records, then saves the image record and its revision, so parents are
 * marked present before their children. Sharing sets or clears share fields on either backup or
 * consolidated image records and adds or removes the per-user share rows. The DAOs arrive through
 * setters or resource injection and must be set before any call, since the methods use them
 * without null checks.
 */
package com.zallavia.rf.service.impl;

import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.util.DiskSpaceHelper;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DeviceCrawlHistoryDao;
import com.zallavia.pcbd.dao.FileRevisionDao;
import com.zallavia.pcbd.dao.MiniCloudDao;
import com.zallavia.pcbd.dao.SyncBackUpImageDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UsersSharedFileDao;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.DeviceCrawlHistory;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UsersSharedFile;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.service.ResourceFunnelDatabaseReadAndWriteService;
import com.zallavia.rf.util.ObjectConversionHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceFunnelDatabaseReadAndWriteServiceImpl implements ResourceFunnelDatabaseReadAndWriteService {
	private static Logger logger = LogManager.getLogger(ResourceFunnelDatabaseReadAndWriteServiceImpl.class);
	private ConsolidatedImageDao consolidatedImageDao;
	private DeviceCrawlHistoryDao deviceCrawlHistoryDao;
	private FileRevisionDao fileRevisionDao;
	private UsersSharedFileDao usersSharedFileDao;
	private UserDao userDao;
	@Resource
	private MiniCloudDao miniCloudDao;

	/**
	 * Injected like miniCloudDao; it serves the backup-image lookups and saves.
	 */
	@Resource
	private SyncBackUpImageDAO syncBackUpImageDAO;

	public void setUsersSharedFileDao(UsersSharedFileDao usersSharedFileDao) {
		this.usersSharedFileDao = usersSharedFileDao;
	}

	public void setFileRevisionDao(FileRevisionDao fileRevisionDao) {
		this.fileRevisionDao = fileRevisionDao;
	}

	public void setDeviceCrawlHistoryDao(DeviceCrawlHistoryDao deviceCrawlHistoryDao) {
		this.deviceCrawlHistoryDao = deviceCrawlHistoryDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	/**
	 * Synchronized on this instance, so it never overlaps saveToDatabase on the same object; the
	 * other consolidatedImageDao calls in this class take no lock.
	 */
	@Override
	public synchronized  ConsolidatedImage readFromAccordingToPathDatabase(int cloudId, String userName, String cloudName, String relativePath, String fileName) {
		return consolidatedImageDao.getConsolidatedImageDBRecordByDevicePath(cloudId, userName, cloudName, relativePath, fileName);
	}

	/**
	 * Passes the arguments straight through, swapping cloudName and userName to match the DAO's
	 * parameter order.
	 */
	@Override
	public BackUpImage readFromDBUsingPathAndFileName(int cloudId, String cloudName, String userName,
			String relativePath, String fileName, User user,MiniCloud miniCloud) {

		return syncBackUpImageDAO.getBackUpImageDBRecordByDevicePath(cloudId, userName, cloudName, relativePath,
				fileName,user,miniCloud);
	}

	public void setConsolidatedImageDao(ConsolidatedImageDao consolidatedImageDao) {
		this.consolidatedImageDao = consolidatedImageDao;
	}

	/**
	 * Locks this instance like readFromAccordingToPathDatabase; the revision save methods below
	 * route their image saves through here, so they share that lock.
	 */
	@Override
	public synchronized void saveToDatabase(int cloudId, String cloudName, ConsolidatedImage consolidatedImageOldRecord) {
		consolidatedImageDao.saveToConsolidatedImageDB(cloudId, cloudName,consolidatedImageOldRecord);
	}

	@Override
	public DeviceCrawlHistory readFromDeviceCrawlHistory(int cloudId, String cloudName, String regID, int miniCloudId) {
		return deviceCrawlHistoryDao.getServerLastCrawlServerTimeStampForRegID(cloudId, cloudName,regID,miniCloudId);
	}

	/**
	 * Recursively revives the records of ancestor folders: the child's device path is split at its
	 * last '/' into a folder path and a name, and the record for that folder is looked up. For a
	 * child whose device path is "/docs/reports", the lookup uses path "/docs" and name "reports".
	 * Recursion stops when the path has no '/', the record is absent or it is already present, so
	 * an existing ancestor ends the walk.
	 */
	@Override
	public void createParentFolderIfNotExists(int cloudId, String cloudName,
			ConsolidatedImage consolidatedImageForChild, String regId, String fsPath, String userName) {
		String status = PCHelperConstant.REVISION_STATUS.ADDED.toString();
		String childDevicePath = consolidatedImageForChild.getDevicePath();
		int lastIndex = childDevicePath.lastIndexOf('/');
		if (lastIndex == -1) {
			return;
		}
		String devicePath = childDevicePath.substring(0, childDevicePath.lastIndexOf('/'));
		String fileName = childDevicePath.substring(devicePath.length() + 1, childDevicePath.length());
		logger.debug("RESOURCE FUNNEL>>>>>>>>>>DEVICE PATH>>>>>>>>" + devicePath + "fileName>>>>>>>>>>>" + fileName);

		ConsolidatedImage consolidatedImageForParent = consolidatedImageDao
				.getConsolidatedImageDBRecordByDevicePath(cloudId, userName, cloudName, devicePath, fileName);

		// A missing record is not created here; only existing records flagged as not present are
		// revived.
		if (consolidatedImageForParent == null || consolidatedImageForParent.isPresent()) {
			return;
		}
		consolidatedImageForParent.setPresent(true);
		// The parent takes the child's regID, while the revision built below uses the regId
		// argument.
		consolidatedImageForParent.setRegID(consolidatedImageForChild.getRegID());
		consolidatedImageForParent.setCrawlStartTimestamp(System.currentTimeMillis());
		consolidatedImageForParent.setUserName(userName);
		FileRevision fileRevision = new FileRevision();
		// The revision is filled from the parent record with status ADDED.
		ObjectConversionHelper.convertToFileRevision(consolidatedImageForParent, regId, fileRevision, fsPath, status,
				userName);

		consolidatedImageDao.saveToConsolidatedImageDB(cloudId, cloudName,consolidatedImageForParent);
		fileRevisionDao.saveRevision(cloudId, cloudName, fileRevision);
		// The parent is saved before this call and then becomes the child, so the next ancestor up
		// is checked.
		createParentFolderIfNotExists(cloudId, cloudName, consolidatedImageForParent, regId, fsPath, userName);
	}

	@Override
	public void saveFolderRevisionToDatabase(int cloudId, String cloudName, FileRevision fileRevision) {
		// Parents go first, then the folder's own image and revision, so no child record is saved
		// before its ancestors are marked present.
		createParentFolderIfNotExists(cloudId, cloudName, fileRevision.getConsolidatedImage(), fileRevision.getRegID(),
				fileRevision.getfSPath(), fileRevision.getUserName());
		this.saveToDatabase(cloudId, cloudName,fileRevision.getConsolidatedImage());
		fileRevisionDao.saveRevision(cloudId, cloudName, fileRevision);
	}

	@Override
	public String saveFileRevisionToDatabase(int cloudId, String userName, String cloudName, Cloud cloud, FileRevision fileRevision,
			File fileIntermediateLocation, String regId, String fsPath,long fileSizeinBytes, ConsolidatedImage oldImage) throws IOException {
		// Every database call here takes the cloud id from cloud, not from the cloudId argument.
		createParentFolderIfNotExists(cloud.getCloudId(), cloudName, fileRevision.getConsolidatedImage(), regId,
				fsPath, fileRevision.getUserName());

		this.saveToDatabase(cloud.getCloudId(), cloudName, fileRevision.getConsolidatedImage());
		fileRevisionDao.saveRevision(cloud.getCloudId(), cloudName, fileRevision);

		// Updates the cloud's recorded size with the file's byte count through DiskSpaceHelper.
		DiskSpaceHelper.updateCloudSize(cloudName, 2,fileSizeinBytes);
		// The destination is the cloud's base folder, then the literal segment ZallaVia and the
		// separator, then fsPath; fsPath may hold subfolders, hence the parent directory creation
		// below.
		String pathToOriginalFile = PCHelperConstant.getPropertyFileValueZallaviaFolderBasePath(cloudName)   
				+ "ZallaVia"+GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fsPath;
		File fileInOriginalCompleteUploadFolder = new File(pathToOriginalFile);
		File parentFolderInOriginalCompleteUploadFolder = fileInOriginalCompleteUploadFolder.getParentFile();

		if (!parentFolderInOriginalCompleteUploadFolder.exists()) {
			parentFolderInOriginalCompleteUploadFolder.mkdirs();
		}
		// The move happens after the records are saved, so an IOException here leaves the database
		// rows in place without the file at its final location.
		FileUtils.moveFile(fileIntermediateLocation, fileInOriginalCompleteUploadFolder);
		handleVersioning(cloud, userName, cloudName, fileRevision);
		// Returns null; the sync variant returns ids instead.
		return null;
	}
	
	/**
	 * Same steps as saveFileRevisionToDatabase except that the intermediate file is not moved; the
	 * target parent folder is still created.
	 */
	@Override
	public String saveFileRevisionToDatabaseForSync(int cloudId, String userName, String cloudName, Cloud cloud, FileRevision fileRevision,
			File fileIntermediateLocation, String regId, String fsPath,long fileSizeinBytes, ConsolidatedImage oldImage) throws IOException {
		
		createParentFolderIfNotExists(cloud.getCloudId(), cloudName, fileRevision.getConsolidatedImage(), regId,
				fsPath, fileRevision.getUserName());

		this.saveToDatabase(cloud.getCloudId(), cloudName, fileRevision.getConsolidatedImage());
		fileRevisionDao.saveRevision(cloud.getCloudId(), cloudName, fileRevision);

		DiskSpaceHelper.updateCloudSize(cloudName, 2,fileSizeinBytes);
		String pathToOriginalFile = PCHelperConstant.getPropertyFileValueZallaviaFolderBasePath(cloudName)   
				+ "ZallaVia"+GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fsPath;
		File fileInOriginalCompleteUploadFolder = new File(pathToOriginalFile);
		File parentFolderInOriginalCompleteUploadFolder = fileInOriginalCompleteUploadFolder.getParentFile();

		if (!parentFolderInOriginalCompleteUploadFolder.exists()) {
			parentFolderInOriginalCompleteUploadFolder.mkdirs();
		}
		handleVersioning(cloud, userName, cloudName, fileRevision);
		// Joins the revision id and image id with a dash, e.g. revision 41 and image 7 give
		// "41-7"; both ids must be non-null here or toString throws NullPointerException.
		return (fileRevision.getId().toString() +"-"+ fileRevision.getConsolidatedImage().getId().toString());
	}
	
	private void  handleVersioning(Cloud cloud, String userName, String cloudName, FileRevision fileRevision) {
	}

	/**
	 * A versioning value of 0 turns this off; any other value is passed to the DAO as the revision
	 * number to look up for this image, and the matching present revision loses its record and its
	 * file under the cloud's ZallaVia folder.
	 */
	public void handleVersioningOld(Cloud cloud, String userName, String cloudName, FileRevision fileRevision) {
		if (cloud.getVersioningEnabled() == 0) {
			return;
		}
		// we should find the latest record for the cloudid ..., revisionNumber
		FileRevision oldFileRevision = fileRevisionDao.getPresentRevisionByRevisionNumber(cloud.getCloudId(),
				cloudName, fileRevision.getConsolidatedImage().getId(), cloud.getVersioningEnabled());
		if (oldFileRevision != null) {
			deleteFileRevisionPermanently(cloud.getCloudId(), userName, cloudName,
					new File(PCHelperConstant.getPropertyFileValueZallaviaFolderBasePath(cloudName)   
							+"ZallaVia"+ GeneralHelperConstant.CLOUD_PATH_SEPARATOR + oldFileRevision.getfSPath()),
					oldFileRevision);
		}
	}

	/**
	 * Deletes the database record first, then deletes the file on disk only for a non-folder with
	 * a non-null file. A failed disk delete throws ResourceFunnelException with code 500 after the
	 * record is already gone.
	 */
	@Override
	public void deleteFileRevisionPermanently(int cloudId, String userName, String cloudName, File file,
			FileRevision fileRevision) {
		fileRevisionDao.deleteRevision(cloudId, cloudName, fileRevision);
		if (fileRevision.isFolder()) {
			return;
		}
		if (file == null) {
			return;
		}
		if (!file.delete()) {
			throw new ResourceFunnelException("coudlnt delete file", 500);
		}
	}

	@Override
	public void deleteFileRevisionPermanently(int cloudId, String userName, String cloudName,
			FileRevision fileRevision) {
		// Passing null for the file removes only the revision record.
		deleteFileRevisionPermanently(cloudId, userName, cloudName, null, fileRevision);
	}

	@Override
	public FileRevision getLatestFileRevision(int cloudId, String userName, String cloudName,
			ConsolidatedImage consolidatedImage) {
		// The lookup uses only the image's id, so consolidatedImage must be non-null.
		return fileRevisionDao.getLatestRevision(cloudId, cloudName, consolidatedImage.getId());
	}

	/**
	 * Shares or unshares a backup image record. Inside a mini cloud the record is looked up with
	 * an empty user name and the mini cloud named by the path's second segment; otherwise it is
	 * looked up with the user fetched by name. Returns false when no present record matches,
	 * leaving everything unchanged.
	 */
	@Override
	public boolean markForSharing(int cloudId, String userName, String cloudName, String relativePath, String fileName, boolean share,
			String sharedBy,boolean isPathInsideMC) {
		String userNameVal = userName;
		User user = null;
		MiniCloud miniCloud = null;
		if(isPathInsideMC) {
			String mcName = getMCName(relativePath);
			miniCloud = miniCloudDao.getMiniCloudByName(cloudId, cloudName, mcName);
			userNameVal = "";
		}else {
			user = userDao.getUserByName(cloudId, userName);
		}
		
		BackUpImage backUpImageOldRecord = syncBackUpImageDAO.getBackUpImageDBRecordByDevicePathForPresentRecord(cloudId, userNameVal,
				cloudName, relativePath, fileName,user,miniCloud);
		if (backUpImageOldRecord == null) {
			return false;
		}
		if (share) {
			long sharedTimeStamp = System.currentTimeMillis();
			backUpImageOldRecord.setSharedTimeStamp(Long.toString(sharedTimeStamp));
			backUpImageOldRecord.setSharedBy(sharedBy);
		} else {
			// Unsharing clears both fields and deletes every per-user share row for this record's
			// id.
			backUpImageOldRecord.setSharedTimeStamp(null);
			backUpImageOldRecord.setSharedBy(null);
			List<UsersSharedFile> sharedFileList = usersSharedFileDao.getAllUsersSharedFile(cloudId,
					backUpImageOldRecord.getId());
			for (UsersSharedFile sharedFile : sharedFileList) {
				usersSharedFileDao.removeUserSharedFile(cloudId, sharedFile);
			}
		}

		// The same user or mini cloud used for the lookup is passed to the save.
		syncBackUpImageDAO.saveToBackUpImageDB(cloudId, cloudName, backUpImageOldRecord,user,miniCloud);
		return true;
	}

	/**
	 * Splits on '/' and returns the second segment: "/team/docs" gives ["", "team", "docs"] and so
	 * "team". A path with one segment, such as "docs" or "", yields an empty name.
	 */
	private static String getMCName(String path) {
		String list[] = path.split("/");
		if(list!=null && list.length == 1) {
			return "";
		}
		return list[1];
	}

	/**
	 * In the consolidated-image variant the mini-cloud flag only swaps the user name for an empty
	 * string. Unsharing clears the timestamp and the share rows but leaves sharedBy as it is.
	 */
	@Override
	public boolean markForSharing(int cloudId,String userName, String cloudName, String relativePath, String fileName, boolean share,
			boolean fileSharedByMe, List<String> emailIds, String sharedBy,boolean isPathInsideMC) {
		String userNameVal = userName;
		if(isPathInsideMC) {
			userNameVal = "";
		}
		ConsolidatedImage consolidatedImageOldRecord = consolidatedImageDao
				.getConsolidatedImageDBRecordByDevicePathForPresentRecord(cloudId, userNameVal, cloudName, relativePath, fileName);
		if (consolidatedImageOldRecord == null) {
			return false;
		}
		if (share) {
			long sharedTimeStamp = System.currentTimeMillis();
			consolidatedImageOldRecord.setSharedTimeStamp(Long.toString(sharedTimeStamp));
			consolidatedImageOldRecord.setSharedBy(sharedBy);
			logger.debug(" FILE SHARING BY ME ....... " + fileSharedByMe);
		} else {
			consolidatedImageOldRecord.setSharedTimeStamp(null);
			logger.debug(" FILE unSHARING BY ME ....... " + fileSharedByMe);
			List<UsersSharedFile> sharedFileList = usersSharedFileDao.getAllUsersSharedFile(cloudId,
					consolidatedImageOldRecord.getId());
			for (UsersSharedFile sharedFile : sharedFileList) {
				usersSharedFileDao.removeUserSharedFile(cloudId, sharedFile);
			}

		}

		consolidatedImageDao.saveToConsolidatedImageDB(cloudId, cloudName, consolidatedImageOldRecord);
		// Runs for share and unshare alike: each email that resolves to a user gets a new share
		// row for this image, unknown emails are skipped and an empty list adds none.
		for(String email : emailIds){
			User user = userDao.getUserDetailsForEmail(cloudId, email);
			if(user==null)
				continue;
			UsersSharedFile usersSharedFile = new UsersSharedFile();
			usersSharedFile.setUserName(user.getUserName());
			usersSharedFile.setSharedFileId(consolidatedImageOldRecord.getId());
			usersSharedFile.setSharedTimestamp(System.currentTimeMillis());
			usersSharedFileDao.saveUsersSharedFile(cloudId,usersSharedFile);
		}
		return true;
	}
	
	/**
	 * Each step splits off the last segment as the name and the rest as the folder path, updates
	 * that record, then continues with the folder path. For "docs/a/b" it updates (docs/a, b),
	 * then (docs, a), and stops at "docs" because a single segment is never looked up.
	 */
	@Override
	public void updateModifiedTimeStamp(int cloudId, String userName, String cloudName, String tempPath, long time) {
		
		// walk up the path, touching each present parent folder
		String path = tempPath;
		while(!(path.isEmpty()) && !(path == "")){
			String []params = path.split("/");
			if(params.length<=1) break;
			String fName = params[params.length-1];
			// Removing the name and its slash from the end gives the folder path, e.g. "docs/a/b"
			// minus "/b" is "docs/a".
			String fPath = path.substring(0,path.length()-(fName.length()+1));
			ConsolidatedImage iFile = consolidatedImageDao
					.getConsolidatedImageDBRecordByDevicePath(cloudId, userName, cloudName, fPath, fName);
			// The walk ends at the first record that is missing, not a folder or not present; a
			// file at tempPath itself ends it at once, so only folders are touched.
			if(iFile == null || (iFile != null && !iFile.isFolder()) || !iFile.isPresent()){
				break;
			}
			iFile.setModifiedTime(Long.toString(time));
			consolidatedImageDao.saveToConsolidatedImageDB(cloudId, cloudName, iFile);
			path=fPath;
		}
	}

}
