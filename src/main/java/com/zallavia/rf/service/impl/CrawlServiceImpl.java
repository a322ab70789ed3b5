/*
 * Records files that a device crawl reports as deleted, in either the consolidated image store or
 * the sync backup image store, and passes the crawl's other queries straight to the injected DAOs.
 * For each deleted element, the path is made server-compatible for non-Android devices. The path's
 * first folder is then matched against the mini cloud list, and the present record is looked up,
 * with an empty user name when the path falls under a mini cloud. A matching record produces a
 * not-present search index entry, a "deleted" audit entry and a saved revision. The search index
 * entries are collected and returned to the caller.
 */
package com.zallavia.rf.service.impl;

import com.zallavia.bluvault.udc.service.MiniCloudAccessControlService;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.util.PathConversionHelper;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DeviceCrawlHistoryDao;
import com.zallavia.pcbd.dao.FileRevisionDao;
import com.zallavia.pcbd.dao.SyncBackUpImageDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.AuditHistory;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.DeletedFileImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceCrawlHistory;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.SearchIndex;
import com.zallavia.pcbd.domain.User;
import com.zallavia.rf.service.CrawlService;
import com.zallavia.rf.util.ObjectConversionHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.BeanUtils;

/**
 * Every field except the logger starts null and is filled by its setter; calling a method before
 * the DAO it uses is set fails with a NullPointerException.
 */
public class CrawlServiceImpl implements CrawlService {
	private Logger logger = LogManager.getLogger(CrawlServiceImpl.class);
	private DeviceCrawlHistoryDao deviceCrawlHistoryDao;
	private ConsolidatedImageDao consolidatedImageDao;
	private AuditHistoryDao auditHistoryDao;
	private FileRevisionDao fileRevisionDao;
	private SyncBackUpImageDAO syncBackUpImageDAO;
	private MiniCloudAccessControlService miniCloudAccessControlService;
	private UserDao userDao;

	/**
	 * Builds its result by walking deletedList in order. Only elements whose consolidated record
	 * exists and is still present add a search index entry, so the list can be shorter than
	 * deletedList and is empty when no element matches.
	 */
	private List<SearchIndex> markFilesAsDeletedInConsolidatedImage(Cloud cloud, String cloudName,
			List<FileElement> deletedList, long serverCurrentCrawlTimestamp, String regId, boolean isAndroidDevice,
			Device device, String fsPath, String status, List<MiniCloudElement> allMiniCloudElements) {
		ConsolidatedImage consolidatedImage = null;
		FileRevision fileRevision = null;
		FileRevision fileRevisionOld = null;
		// Reassigned for each matched element, so a revision's file-system path found for one file
		// never carries over to the next.
		String fsPathTemp = fsPath;
		String devicePath = null;
		String userName = null;
		List<SearchIndex> searchIndexs = new ArrayList<>();
		for (FileElement fileElement : deletedList) {
			logger.debug("mark files as delete: " + fileElement.getFileCompletePath() + " " + fileElement.getFileName());
			devicePath = fileElement.getFileCompletePath();
			// Android paths are used exactly as the device sent them; all other paths are
			// converted first, so the lookup and the mini cloud check both see the server form.
			if (!isAndroidDevice) {
				devicePath = PathConversionHelper.getServerCompatiblePath(devicePath, isAndroidDevice);
			}
			// An empty mini cloud list makes this false, so the lookup is then always scoped to
			// the device's user.
			boolean isFileUnderMC = isFileUnderMC(allMiniCloudElements, devicePath);

			int cloudId = cloud.getCloudId();
			userName = device.getUserName();
			// Records under a mini cloud are looked up with an empty user name rather than the
			// device owner's name.
			if (isFileUnderMC) {
				consolidatedImage = this.consolidatedImageDao.getConsolidatedImageDBRecordByDevicePath(cloudId, "",
						cloudName, devicePath, fileElement.getFileName());
			} else {
				consolidatedImage = this.consolidatedImageDao.getConsolidatedImageDBRecordByDevicePath(cloudId, userName,
						cloudName, devicePath, fileElement.getFileName());
			}

			// An absent or already-deleted record is skipped without any audit, revision or index
			// entry, so reporting the same deletion twice changes nothing the second time.
			if (consolidatedImage != null && consolidatedImage.isPresent()) {

				fileRevisionOld = this.fileRevisionDao.getLatestPresentRevision(cloudId, cloudName,
						consolidatedImage.getId());
				// The file-system path of the latest present revision takes precedence over the
				// fsPath argument, which each element without one gets afresh.
				fsPathTemp = fsPath;
				if (fileRevisionOld != null) {
					fsPathTemp = fileRevisionOld.getfSPath();
				}

				AuditHistory crawlAuditStatistic = new AuditHistory();

				// The record is updated in place rather than copied: it becomes not present and is
				// stamped with the current time and the reporting device's registration id.
				consolidatedImage.setPresent(false);
				consolidatedImage.setCrawlStartTimestamp(System.currentTimeMillis());
				consolidatedImage.setRegID(regId);

				// Built after setPresent(false), though the entry always carries present=false
				// whatever the record's state.
				SearchIndex searchIndex = updateSearchIndexList(cloudId, cloudName, consolidatedImage);

				createDeleteStatisticForFile(device, consolidatedImage, crawlAuditStatistic);
				auditHistoryDao.saveAudit(cloudId, cloudName, crawlAuditStatistic);

				searchIndexs.add(searchIndex);

				// The revision is derived from the record after it has been marked deleted, so it
				// captures the deleted state, the chosen fsPathTemp and the given status.
				fileRevision = new FileRevision();
				ObjectConversionHelper.convertToFileRevision(consolidatedImage, regId, fileRevision, fsPathTemp, status,
						userName);

				fileRevisionDao.saveRevision(cloudId, cloudName, fileRevision);
				consolidatedImageDao.saveToConsolidatedImageDB(cloudId, cloudName, consolidatedImage);

				consolidatedImageDao.saveToConsolidatedImageDB(cloud.getCloudId(), cloudName, consolidatedImage);
			}
		}
		return searchIndexs;
	}

	/**
	 * Sets only the link back to the consolidated image. All other fields of the new
	 * DeletedFileImage keep their defaults, and nothing is saved here.
	 */
	protected DeletedFileImage updateDeleteFileImageList(ConsolidatedImage consolidatedImage) {
		DeletedFileImage deletedFileImage = new DeletedFileImage();
		deletedFileImage.setConsolidatedImageFK(consolidatedImage);
		return deletedFileImage;

	}

	/**
	 * Turns a consolidated image into a search index entry that is always marked not present. The
	 * size is stored as text, so a size of 2048 becomes "2048".
	 */
	protected SearchIndex updateSearchIndexList(int cloudId, String cloudName, ConsolidatedImage consolidatedImage) {
		SearchIndex searchIndex = new SearchIndex();
		searchIndex.setCloudId(cloudId);
		searchIndex.setConsolidatedImageId(consolidatedImage.getId());
		searchIndex.setPresent(false);
		searchIndex.setCloudName(cloudName);
		searchIndex.setAbstractFolderUrl(consolidatedImage.getDevicePath());
		searchIndex.setFileName(consolidatedImage.getFileName());
		searchIndex.setFolder(consolidatedImage.isFolder());
		searchIndex.setSize(String.valueOf(consolidatedImage.getSize()));
		searchIndex.setLastModifiedTime(consolidatedImage.getModifiedTime());
		searchIndex.setMiniCloud(consolidatedImage.isMiniCloud());
		return searchIndex;
	}

	/**
	 * Same mapping for a backup image; its id fills the consolidated image id field of the entry.
	 */
	protected SearchIndex updateSearchIndexList(int cloudId, String cloudName, BackUpImage backUpImage) {
		SearchIndex searchIndex = new SearchIndex();
		searchIndex.setCloudId(cloudId);
		searchIndex.setConsolidatedImageId(backUpImage.getId());
		searchIndex.setPresent(false);
		searchIndex.setCloudName(cloudName);
		searchIndex.setAbstractFolderUrl(backUpImage.getDevicePath());
		searchIndex.setFileName(backUpImage.getFileName());
		searchIndex.setFolder(backUpImage.isFolder());
		searchIndex.setSize(String.valueOf(backUpImage.getSize()));
		// The backup image keeps its modified time as a number, so it is converted to text here. A
		// value of 1700000000000 is stored as "1700000000000".
		searchIndex.setLastModifiedTime(String.valueOf(backUpImage.getLastServerModifiedTime()));
		searchIndex.setMiniCloud(backUpImage.isMiniCloud());
		return searchIndex;
	}

	/**
	 * Fills the audit entry in place: the device's user performed a "deleted" action on the file
	 * name using the device name, stamped with the current time.
	 */
	private void createDeleteStatisticForFile(Device device, ConsolidatedImage consolidatedImage,
			AuditHistory crawlAuditStatistic) {
		crawlAuditStatistic.setAction("deleted");
		crawlAuditStatistic.setActionByUserName(device.getUserName());
		crawlAuditStatistic.setActionOnObject(consolidatedImage.getFileName());
		crawlAuditStatistic.setTimestamp(System.currentTimeMillis());
		crawlAuditStatistic.setActionUsingObject(device.getDeviceName());
	}

	/**
	 * The backup image overload produces the same audit fields, taking only the file name from the
	 * image.
	 */
	private void createDeleteStatisticForFile(Device device, BackUpImage backUpImage, AuditHistory crawlAuditStatistic) {
		crawlAuditStatistic.setAction("deleted");
		crawlAuditStatistic.setActionByUserName(device.getUserName());
		crawlAuditStatistic.setActionOnObject(backUpImage.getFileName());
		crawlAuditStatistic.setTimestamp(System.currentTimeMillis());
		crawlAuditStatistic.setActionUsingObject(device.getDeviceName());
	}

	public void setDeviceCrawlHistoryDao(DeviceCrawlHistoryDao deviceCrawlHistoryDao) {
		this.deviceCrawlHistoryDao = deviceCrawlHistoryDao;
	}

	public void setConsolidatedImageDao(ConsolidatedImageDao consolidatedImageDao) {
		this.consolidatedImageDao = consolidatedImageDao;
	}

	public void setFileRevisionDao(FileRevisionDao fileRevisionDao) {
		this.fileRevisionDao = fileRevisionDao;
	}

	public void setAuditHistoryDao(AuditHistoryDao auditHistoryDao) {
		this.auditHistoryDao = auditHistoryDao;
	}

	/**
	 * The lookups below add no logic; each passes its arguments unchanged and in the same order to
	 * the matching DAO method.
	 */
	@Override
	public DeviceCrawlHistory getServerDetailsForTimeStamp(int cloudId, String cloudName,
			String lastSuccesfullTimeStamp, String deviceUuid, String miniCloudId) {
		return deviceCrawlHistoryDao.getServerDetailsForTimeStamp(cloudId, cloudName, lastSuccesfullTimeStamp,
				deviceUuid, miniCloudId);
	}

	@Override
	public DeviceCrawlHistory getLastServerDetailExcludingCurrentTimeStamp(int cloudId, String cloudName,
			long lastServerTimeStamp, String deviceUuid, String miniCloudId) {
		return deviceCrawlHistoryDao.getLastServerDetailExcludingCurrentTimeStamp(cloudId, cloudName,
				lastServerTimeStamp, deviceUuid, miniCloudId);
	}

	@Override
	public void registerDeviceForCrawl(int cloudId, String cloudName, DeviceCrawlHistory dch) {
		deviceCrawlHistoryDao.registerDeviceForCrawl(cloudId, cloudName, dch);

	}

	@Override
	public List<ConsolidatedImage> getAllPresentRecordsForBasePath(int cloudId, String userName, String cloudName,
			long severCurrentCrawlTimestamp, String baseFolderName) {
		return consolidatedImageDao.getAllPresentRecordsForBasePath(cloudId, userName, cloudName,
				severCurrentCrawlTimestamp, baseFolderName);
	}

	@Override
	public List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolder(int cloudId, String userName, String cloudName,
			long lastServerTimeStamp, long severCurrentCrawlTimestamp, String regid, String baseFolderName, boolean exists) {
		return consolidatedImageDao.getRecordsBetweenTimeStampsForFolder(cloudId, userName, cloudName,
				lastServerTimeStamp, severCurrentCrawlTimestamp, regid, baseFolderName, exists);
	}

	@Override
	public List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderForSync(int cloudId, String userName,
			String cloudName, long lastServerTimeStamp, long severCurrentCrawlTimestamp, String regid,
			String baseFolderName, boolean exists) {

		return this.consolidatedImageDao.getRecordsBetweenTimeStampsForFolderForSync(cloudId, userName, cloudName,
				lastServerTimeStamp, severCurrentCrawlTimestamp, regid, baseFolderName, exists);
	}

	@Override
	public List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderForMC(int cloudId, long startTimeStamp,
			long endTimeStamp, String regID, String folderPath, boolean exists) {
		return consolidatedImageDao.getRecordsBetweenTimeStampsForFolderForMC(cloudId, startTimeStamp, endTimeStamp,
				regID, folderPath, exists);
	}

	/**
	 * The cloudId argument is not passed on. The private overload reads the id from
	 * cloud.getCloudId(), so cloud must not be null.
	 */
	@Override
	public List<SearchIndex> markFilesAsDeletedInConsolidatedImage(int cloudId, String cloudName, Cloud cloud,
			List<FileElement> deletedList, long serverCurrentCrawlTimestamp, String regId, boolean isAndroidDevice,
			Device device, String fsPath, String status, List<MiniCloudElement> allMiniCloudElements) {
		return markFilesAsDeletedInConsolidatedImage(cloud, cloudName, deletedList, serverCurrentCrawlTimestamp, regId,
				isAndroidDevice, device, fsPath, status, allMiniCloudElements);
	}

	@Override
	public List<ConsolidatedImage> getAllPresentRecordsForBasePathExceptMiniclouds(int cloudId, String userName,
			String cloudName, long curTimeStamp, String folderPath, List<String> miniclouds) {
		return consolidatedImageDao.getAllPresentRecordsForBasePathExceptMiniclouds(cloudId, userName, cloudName,
				curTimeStamp, folderPath, miniclouds);
	}

	@Override
	public List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderExceptMiniclouds(int cloudId, String userName,
			String cloudName, long startTimeStamp, long endTimeStamp, String regID, String folderPath,
			List<String> miniclouds, boolean exist) {
		return consolidatedImageDao.getRecordsBetweenTimeStampsForFolderExceptMiniclouds(cloudId, userName, cloudName,
				startTimeStamp, endTimeStamp, regID, folderPath, miniclouds, exist);
	}

	@Override
	public FileRevision getLatestRevision(int cloudId, String cloudName, ObjectId consolidateImageId) {

		return fileRevisionDao.getLatestRevision(cloudId, cloudName, consolidateImageId);
	}

	@Override
	public FileRevision getLatestRevisionForDownload(int cloudId, String cloudName, ObjectId consolidateImageId) {

		return this.fileRevisionDao.getLatestRevisionForDownload(cloudId, cloudName, consolidateImageId);
	}

	// A path lies under a mini cloud when its first folder matches a mini cloud name (case-insensitive).
	private boolean isFileUnderMC(List<MiniCloudElement> allMiniCloudElements, String path) {
		boolean isFileUnderMC = false;
		for (MiniCloudElement mcElement : allMiniCloudElements) {
			// The folder name depends only on the path, so it comes out the same on every pass of
			// the loop.
			String mcName = getMCName(path);
			logger.debug(" MC name ...... " + mcName);
			if (mcName != null && !"".equals(mcName) && mcName.equalsIgnoreCase(mcElement.getMiniCloudName())) {
				isFileUnderMC = true;
				break;
			}
		}
		logger.debug(" file under mc ..... " + isFileUnderMC);
		return isFileUnderMC;
	}

	// Returns the second path segment, i.e. the first folder of a path that starts with a separator.
	private static String getMCName(String path) {
		// Backslashes are turned into forward slashes, so Windows-style and Unix-style paths split
		// the same way. For example, "\\Docs\\a.txt" becomes "/Docs/a.txt" and splits into "",
		// "Docs", "a.txt".
		String pathTemp = path.replace("\\", "/");
		String[] list = pathTemp.split("/");
		// Fewer than two segments yields "". Both "" (one empty segment) and "/" (no segments,
		// since split drops trailing empties) end here. A path without a leading separator, such
		// as "Docs/a.txt", returns its second part, "a.txt".
		if (list != null && list.length < 2) {
			return "";
		}
		return list[1];
	}

	@Override
	public FileRevision getLatestAddedStateRevision(int cloudId, String cloudName, ObjectId consolidateImageId) {

		return this.fileRevisionDao.getLatestAddedStateRevision(cloudId, cloudName, consolidateImageId);
	}

	/**
	 * Unlike the consolidated image variant, this one leaves the found record untouched and saves
	 * a separate not-present copy. The list it returns holds one entry per element that had a
	 * present backup record.
	 */
	@Override
	public List<SearchIndex> markFilesAsDeletedInBackUpImage(Cloud cloud, List<FileElement> deletedList,
			long serverCurrentCrawlTimestamp, String regId, boolean isAndroidDevice, Device device, String fsPath,
			String status, List<MiniCloudElement> miniCloudElements) {
		List<SearchIndex> searchIndices = new ArrayList<>();
		for (FileElement fileElement : deletedList) {
			logger.debug("Marking file as deleted, filePath : " + fileElement.getFileCompletePath() + " fileName : "
					+ fileElement.getFileName());
			String devicePath = fileElement.getFileCompletePath();
			if (!isAndroidDevice) {
				devicePath = PathConversionHelper.getServerCompatiblePath(devicePath, isAndroidDevice);
			}
			boolean isFileUnderMC = isFileUnderMC(miniCloudElements, devicePath);
			int cloudId = cloud.getCloudId();
			String userName = device.getUserName();
			BackUpImage backUpImage = null;
			// Exactly one of user and miniCloud is set for each element. Mini cloud paths keep
			// user null and look up the mini cloud; other paths keep miniCloud null and look up
			// the device's user.
			User user = null;
			MiniCloud miniCloud = null;
			if (isFileUnderMC) {
				// The name of the mini cloud is the path's first folder, matched earlier without
				// regard to case.
				String mcName = getMCName(devicePath);
				miniCloud = miniCloudAccessControlService.getMiniCloudByName(cloudId, mcName);
				backUpImage = syncBackUpImageDAO.getBackUpImageDBRecordByDevicePathForPresentRecord(cloudId, "",
						cloud.getCloudName(), devicePath, fileElement.getFileName(), user, miniCloud);
			} else {
				user = userDao.getUserByName(cloudId, userName);
				backUpImage = syncBackUpImageDAO.getBackUpImageDBRecordByDevicePathForPresentRecord(cloudId, userName,
						cloud.getCloudName(), devicePath, fileElement.getFileName(), user, miniCloud);
			}

			// Elements with no present backup record are skipped without audit or index entry.
			if (backUpImage == null) {
				continue;
			}
			// The deletion is stored as a new revision copied from the present record, with a fresh id.
			BackUpImage imageNewRevision = new BackUpImage();
			// Copying every property except "id" keeps the new record's id unset, so saving it
			// adds a second record instead of overwriting the present one.
			BeanUtils.copyProperties(backUpImage, imageNewRevision, new String[] { "id" });
			// One timestamp serves both the crawl start and the server modified time, so the two
			// fields of the deletion record always match.
			long lastModifiedTime = System.currentTimeMillis();
			imageNewRevision.setStatus(status);
			imageNewRevision.setPresent(false);
			imageNewRevision.setCrawlStartTimestamp(lastModifiedTime);
			imageNewRevision.setLastServerModifiedTime(lastModifiedTime);
			imageNewRevision.setUserName(userName);
			imageNewRevision.setDeviceUUID(regId);
			// The fsPath argument is used as given here. The consolidated variant instead prefers
			// the path of the latest present revision.
			imageNewRevision.setfSPath(fsPath);

			// The same user and miniCloud used for the lookup are passed to the save, so the new
			// record lands in the same scope as the one it copies.
			syncBackUpImageDAO.saveToBackUpImageDB(cloudId, cloud.getCloudName(), imageNewRevision, user, miniCloud);
			AuditHistory crawlAuditStatistic = new AuditHistory();
			// The audit and the search index entry are built from the original present record, not
			// from the saved copy. The index entry's modified time is therefore the record's
			// earlier server time, not lastModifiedTime.
			createDeleteStatisticForFile(device, backUpImage, crawlAuditStatistic);
			auditHistoryDao.saveAudit(cloudId, cloud.getCloudName(), crawlAuditStatistic);

			SearchIndex searchIndex = updateSearchIndexList(cloudId, cloud.getCloudName(), backUpImage);
			searchIndices.add(searchIndex);
		}
		return searchIndices;
	}

	/**
	 * The backup image queries below also pass straight through to the sync backup DAO; the user
	 * and miniCloud arguments choose the scope in the same way as in the deletion above.
	 */
	@Override
	public List<BackUpImage> getAllPresentRecordsForBasePathExceptMiniclouds(int cloudId, String userName,
			String cloudName, long curTimeStamp, String folderPath, List<String> miniclouds, User user) {
		return syncBackUpImageDAO.getAllPresentRecordsForBasePathExceptMiniclouds(cloudId, userName, cloudName,
				curTimeStamp, folderPath, miniclouds, user);
	}

	@Override
	public List<BackUpImage> getAllPresentRecordsForBasePathBI(int cloudId, String userName, String cloudName,
			long serverCurrentCrawlTimestamp, String baseFolderName, User user, MiniCloud miniCloud) {
		return syncBackUpImageDAO.getAllPresentRecordsForBasePath(cloudId, userName, cloudName,
				serverCurrentCrawlTimestamp, baseFolderName, user, miniCloud);
	}

	@Override
	public List<BackUpImage> getRecordsBetweenTimeStampsForFolderExceptMiniclouds(int cloudId, String userName,
			String cloudName, long startTimeStamp, long endTimeStamp, String regID, String folderPath,
			List<String> miniclouds, boolean exist, User user) {
		return syncBackUpImageDAO.getRecordsBetweenTimeStampsForFoldersExceptMiniClouds(cloudId, userName, cloudName,
				startTimeStamp, endTimeStamp, regID, folderPath, miniclouds, exist, user);
	}

	@Override
	public List<BackUpImage> getRecordsBetweenTimeStampsForFolderBI(int cloudId, String userName, String cloudName,
			long lastServerTimeStamp, long serverCurrentCrawlTimestamp, String regId, String baseFolderName,
			boolean exists, User user, MiniCloud miniCloud) {
		return syncBackUpImageDAO.getRecordsBetweenTimeStampsForFolder(cloudId, userName, cloudName,
				lastServerTimeStamp, serverCurrentCrawlTimestamp, regId, baseFolderName, exists, user, miniCloud);
	}

	/**
	 * The DAO takes the user name before the cloud name and isFolder last, so the arguments are
	 * put in a different order here than in this method's own signature.
	 */
	@Override
	public List<BackUpImage> getSyncBackUpImagesByDevicePath(int cloudId, String cloudName, String userName,
			String devicePath, boolean isFolder, User user, MiniCloud miniCloud) {
		return syncBackUpImageDAO.getBackUpImageDBRecordByOnlyDevicePath(cloudId, userName, cloudName, devicePath, user,
				miniCloud, isFolder);
	}

	/**
	 * Setters for the backup image, mini cloud and user collaborators;
	 * markFilesAsDeletedInBackUpImage needs all three of them, plus the audit DAO.
	 */
	public void setSyncBackUpImageDAO(SyncBackUpImageDAO syncBackUpImageDAO) {
		this.syncBackUpImageDAO = syncBackUpImageDAO;
	}

	public void setMiniCloudAccessControlService(MiniCloudAccessControlService miniCloudAccessControlService) {
		this.miniCloudAccessControlService = miniCloudAccessControlService;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

}
