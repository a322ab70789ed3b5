package com.zallavia.rf.delegate.impl;

import com.google.common.collect.Lists;
import com.zallavia.bluvault.udc.service.MiniCloudAccessControlService;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.helper.utils.ConflictFileNameGenerator;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.CrawlDeviceElement;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.FileListElement;
import com.zallavia.paracloud.element.FileRenamedListElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.RenamedElement;
import com.zallavia.paracloud.element.response.CrawlResponseElement;
import com.zallavia.paracloud.util.PathConversionHelper;
import com.zallavia.pcbd.dao.CrawlStatusDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CrawlStatus;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceCrawlHistory;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.SearchIndex;
import com.zallavia.pcbd.domain.User;
import com.zallavia.rf.delegate.CrawlDelegateServiceAsync;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.service.CrawlService;
import com.zallavia.rf.service.impl.CrawlServiceImpl;
import com.zallavia.rf.to.CrawlResponseAndUpdatedSearchIndexTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class CrawlDelegateServiceAsyncImpl implements CrawlDelegateServiceAsync {
	private Logger logger = LogManager.getLogger(CrawlServiceImpl.class);
	private static final String FIRST_CRAWL_TIME_STAMP_CONSTANT = "0";
	private static final String WINDOWS_OS = "win";
	private static final long CONCURRENT_SERVER_CRAWL_TIME_DIFF = 1000; // 1 sec
	private static final long CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE = 300000; // 5 min
	private CrawlService crawlService;
	private UserDao userDao;
	private MiniCloudAccessControlService miniCloudAccessControlService;
	private CrawlStatusDAO crawlStatusDao;

	public void setCrawlService(CrawlService crawlService) {
		this.crawlService = crawlService;
	}

	/**
	 * This method performs the following tasks
	 * <ul>
	 * <li>If the starting timestamp is "0" it fetches all the records under
	 * base folder from the backupImage table
	 * <li>If the starting timestamp is not "0" it fetches the records between
	 * the current and the lastCrawl timestamp for the devices listed under the
	 * given regId and the base folder<br>
	 * It also fetches the records here in a time span
	 * <it> <b>X</b> = last server crawl timestamp - CONCURRENT_SERVER_CRAWL_TIME_DIFF</it>
	 * </ul>
	 *
	 * <p>
	 * The fetched records are merged in the consolidated download and delete
	 * sets
	 * </p>
	 *
	 * <p>
	 * The consolidated sets are converted from backUpImage to fileElements and
	 * a corresponding Map is created
	 * </p>
	 *
	 * <p>
	 * This Map has the following structure <b>Map</b>{Key:
	 * <it>deviceCompletePath</it> Value: <it>FileElement</it> }
	 * </p>
	 *
	 * <p>
	 * There are separate methods created to take care of the business logic
	 * <ul>
	 * <li> updateDownloadDeletedListAccordingToModifiedList
	 * <li> updateDownloadDeletedListAccordingToAddedList
	 * </ul>
	 * </p>
	 * <p>
	 * Once the logic to sort out the download and delete list is finished,
	 * <ul>
	 * <li>Add the current server timestamp as the new last server crawl
	 * timestamp in the DeviceCrawlHistory
	 * <li>Persist the modifications.
	 * </ul>
	 * </p>
	 *
	 * @throws ResourceFunnelException
	 */
	@Override
	public void findDeltaDifferenceAsync(int cloudId, String cloudName, Cloud cloud, List<CrawlDeviceElement> crawlDeviceElements,
			Device device, List<MiniCloudElement> miniCloudElements, boolean isMobileDevice, String pollId) throws ResourceFunnelException {

		logger.debug("Starting findDeltaDifferenceAsync");

		CrawlResponseElement crawlResponseElement = null;
		CrawlResponseAndUpdatedSearchIndexTO responseAndUpdatedSearchIndexTO = null;
		Set<FileElement> serverDownloadFileElementSet = new HashSet<>();
		List<RenamedElement> renamedConflictedList = new ArrayList<>();
		List<FileElement> filesNotToAddList = new ArrayList<>();
		Map<String, FileElement> filesToDeleteMap = new HashMap<>();
		List<SearchIndex> searchIndices = new ArrayList<>();



		for(CrawlDeviceElement crawlDeviceElement : crawlDeviceElements) {
			if (crawlDeviceElement == null) {
				logger.error(
						"Precondition check failed in CrawlServiceImpl.findDeltaDifferenceAsync()");
				throw new ResourceFunnelException(
						"Precondition check failed in CrawlServiceImpl.findDeltaDifferenceAsync()", 500);
			}

			String lastSuccessfulTimeStamp = null;
			String currentCrawlTime = null;
			List<FileElement> deviceNewFilesList = null;
			List<FileElement> deviceModifiedList = null;
			List<FileElement> deviceDeletedList = null;
			DeviceCrawlHistory deviceHistoryElement = null;
			String deviceOperatingSystem = null;
			long lastServerTimeStamp = 0;

			Map<String, FileElement> clientDownloadMap = null;
			long severCurrentCrawlTimestamp = 0;

			DeviceCrawlHistory dch = null;
			boolean isAndroidDevice = true;
			Set<BackUpImage> consolidatedDownloadFileList = new HashSet<>();
			Set<BackUpImage> consolidatedDeleteFileList = new HashSet<>();

			try{
				lastSuccessfulTimeStamp = crawlDeviceElement.getLastsuccessfulCrawlTimeStamp();
				currentCrawlTime = crawlDeviceElement.getCurrentCrawlTimestamp();

				logger.debug("currentCrawlTime: " + currentCrawlTime);
				logger.debug("lastSuccessfulTimeStamp: " + lastSuccessfulTimeStamp);

				deviceNewFilesList = crawlDeviceElement.getNewFilesToAddList()
						.getFileElementList();
				logger.debug("deviceNewFilesList: " + deviceNewFilesList.size());
				for (FileElement deviceNewFile : deviceNewFilesList) {
					logger.debug("New File : " + deviceNewFile.getFileName());
				}

				deviceModifiedList = crawlDeviceElement.getModifiedFileList()
						.getFileElementList();
				logger.debug("deviceModifiedList: " + deviceModifiedList.size());
				for (FileElement deviceModifiedFile : deviceModifiedList) {
					logger.debug("Modified File : " + deviceModifiedFile.getFileName());
				}

				deviceDeletedList = crawlDeviceElement.getDeletedFileList().getFileElementList();
				logger.debug("deviceDeletedList: " + deviceDeletedList.size());
				for (FileElement deviceDeletedFile : deviceDeletedList) {
					logger.debug("Deleted File : " + deviceDeletedFile.getFileName());
				}

				clientDownloadMap = new HashMap<>();

				severCurrentCrawlTimestamp = System.currentTimeMillis();
				if (lastSuccessfulTimeStamp.equals(FIRST_CRAWL_TIME_STAMP_CONSTANT)) {
					lastServerTimeStamp = 0;
				} else {
					deviceHistoryElement = crawlService.getServerDetailsForTimeStamp(cloud.getCloudId(), cloudName,
							lastSuccessfulTimeStamp, device.getDeviceUUID() , crawlDeviceElement.getMiniCloudId());
					if (deviceHistoryElement == null) {
						lastServerTimeStamp = 0;
						lastSuccessfulTimeStamp = FIRST_CRAWL_TIME_STAMP_CONSTANT;
					} else {
						lastServerTimeStamp = deviceHistoryElement.getServerCrawlTime();
					}
				}
				deviceOperatingSystem = device.getOsType();
				if (deviceOperatingSystem != null) {
					deviceOperatingSystem = deviceOperatingSystem.toLowerCase();
					if (deviceOperatingSystem.contains(WINDOWS_OS)) {
						isAndroidDevice = false;
					}
					String deviceId = (isMobileDevice) ? "" : device.getDeviceUUID();

					String baseFolderName = null;
					if("0".equalsIgnoreCase(crawlDeviceElement.getMiniCloudId())) {
						baseFolderName = "ZallaVia";
					}else {
						baseFolderName = "ZallaVia"+GeneralHelperConstant.CLOUD_PATH_SEPARATOR
								+PathConversionHelper.getServerCompatiblePath(crawlDeviceElement.getMiniCloudName(), isAndroidDevice);
					}

					logger.debug("baseFolderName: " + baseFolderName);

					logger.debug("Device deleted file list size : " + deviceDeletedList.size());
					searchIndices.addAll(markFilesAsDeletedInBackUpImage(cloud, deviceDeletedList, severCurrentCrawlTimestamp,
							device.getDeviceUUID(), isAndroidDevice,
							device,miniCloudElements));

					logger.debug(severCurrentCrawlTimestamp + "......... Timestamp ............neww "+lastSuccessfulTimeStamp+
							"isOnlySyncFromEndpoint... "+ PCHelperConstant.isOnlySyncFromEndpoint());
					if(!PCHelperConstant.isOnlySyncFromEndpoint()) { // Only if the isOnlySyncFromEndpoint is false , we are collecting download and delete list
						logger.debug("isOnlySyncFromEndpoint is disabled");
						// new consolidated list
						getConsolidatedListAfterCheckingBaseFolderToSyncNew(cloud.getCloudId(), device.getUserName(), cloudName, deviceId,
								lastSuccessfulTimeStamp, lastServerTimeStamp, severCurrentCrawlTimestamp, baseFolderName,crawlDeviceElement.getMiniCloudId(),
								consolidatedDownloadFileList, consolidatedDeleteFileList,miniCloudElements);



					}else if(PCHelperConstant.isOnlySyncFromEndpoint()) {
						logger.debug("isOnlySyncFromEndpoint is enabled so skip download/delete.......");
					}


					logger.debug("consolidatedDownloadFileList: " + consolidatedDownloadFileList.size());
					logger.debug("consolidatedDeleteFileList: " + consolidatedDeleteFileList.size());

					// Creating a map to fetch the file elements
					// corresponding to the files in the lists
					serverDownloadFileElementSet
							.addAll(convertBackUpImageToFileElementSetAndMap(cloud.getCloudId(), cloudName, consolidatedDownloadFileList,
									clientDownloadMap, isAndroidDevice,crawlDeviceElement.getMiniCloudId()));
					filesToDeleteMap.putAll(
							convertBackUpImageToFileElementMap(consolidatedDeleteFileList, isAndroidDevice,crawlDeviceElement.getMiniCloudId()));

					// update download/deleted list according to modified
					// list
					updateDownloadDeletedListAccordingToModifiedList(deviceModifiedList, serverDownloadFileElementSet,
							renamedConflictedList, filesToDeleteMap, clientDownloadMap);

					// update download/deleted list according to added
					// list
					updateDownloadDeletedListAccordingToAddedList(deviceNewFilesList, serverDownloadFileElementSet,
							renamedConflictedList, filesNotToAddList, filesToDeleteMap, clientDownloadMap);

					dch = crawlService.getLastServerDetailExcludingCurrentTimeStamp(cloud.getCloudId(), cloudName, lastServerTimeStamp,
							device.getDeviceUUID(),crawlDeviceElement.getMiniCloudId());

					if (lastServerTimeStamp == 0 || dch == null) {
						dch = new DeviceCrawlHistory();
						dch.setClientCrawlTime(currentCrawlTime); // time
						// passed
						// from
						// client
						dch.setRegID(device.getDeviceUUID());
						dch.setServerCrawlTime(severCurrentCrawlTimestamp); // adding
						// current
						// server
						// time
						dch.setMiniCloudId(crawlDeviceElement.getMiniCloudId());
						crawlService.registerDeviceForCrawl(cloud.getCloudId(), cloudName, dch);
					} else {
						dch.setClientCrawlTime(currentCrawlTime); // time
						// passed
						// from
						// client
						dch.setRegID(device.getDeviceUUID());
						dch.setServerCrawlTime(severCurrentCrawlTimestamp); // adding
						// current
						// server
						// time
						dch.setMiniCloudId(crawlDeviceElement.getMiniCloudId());
						crawlService.registerDeviceForCrawl(cloud.getCloudId(), cloudName, dch);
					}

				} else {
					throw new ResourceFunnelException("Exception as dao record is null", 500);
				}
			}catch (ResourceFunnelException e) {
				logger.trace("" + e);
				logger.error("Exception as dao record is null " + cloudName + e.getMessage());
				throw new ResourceFunnelException(e.getErrMsg(), 500);
			} catch (Exception e) {
				logger.trace("Exception" + e);
				logger.error("Exception" + e.getMessage());
				logger.error("Exception while getting deltaDifference " + cloudName + e.getMessage());
				throw new ResourceFunnelException("Exception occured in crawlImpl" + e, 500);
			}
		}
		try {
			// storing the crawl response element for the poll id
			responseAndUpdatedSearchIndexTO = new CrawlResponseAndUpdatedSearchIndexTO();
			crawlResponseElement = buildCrawlResponse(serverDownloadFileElementSet,
					renamedConflictedList, filesNotToAddList, filesToDeleteMap);
			responseAndUpdatedSearchIndexTO.setCrawlResponseElement(crawlResponseElement);
			responseAndUpdatedSearchIndexTO.setSearchIndexs(searchIndices);
			saveStatusAndResult(cloudId, cloudName, responseAndUpdatedSearchIndexTO, pollId);
		}catch (ResourceFunnelException e) {
			logger.trace("" + e);
			logger.error("Exception as dao record is null " + cloudName + e.getMessage());
			throw new ResourceFunnelException(e.getErrMsg(), 500);
		} catch (Exception e) {
			logger.trace("Exception" + e);
			logger.error("Exception" + e.getMessage());
			logger.error("Exception while getting deltaDifference " + cloudName + e.getMessage());
			throw new ResourceFunnelException("Exception occured in crawlImpl" + e, 500);
		}

	}

	private void saveStatusAndResult(int cloudId, String cloudName,
			CrawlResponseAndUpdatedSearchIndexTO responseAndUpdatedSearchIndexTO,
			String pollId) {
		CrawlStatus crawlStatus = crawlStatusDao.getCrawlResult(cloudId, cloudName, pollId);
		crawlStatus.setStatus("Completed");
		crawlStatus.setCrawlResponseElement(responseAndUpdatedSearchIndexTO.getCrawlResponseElement());
		crawlStatus.setSearchIndices(responseAndUpdatedSearchIndexTO.getSearchIndexs());
		crawlStatusDao.saveCrawlStatusToDB(cloudId, cloudName, crawlStatus);
	}

	@Override
	public String getDeltaStatus(int cloudId, String cloudName, String pollId) {
		return crawlStatusDao.getCrawlStatus(cloudId, cloudName, pollId);
	}

	@Override
	public CrawlResponseAndUpdatedSearchIndexTO getDeltaResult(int cloudId, String cloudName, String pollId) {
		CrawlStatus crawlStatus = crawlStatusDao.getCrawlResult(cloudId, cloudName, pollId);
		CrawlResponseAndUpdatedSearchIndexTO crawlResponseAndUpdatedSearchIndexTO = null;
		if(crawlStatus!=null){
			crawlResponseAndUpdatedSearchIndexTO = new CrawlResponseAndUpdatedSearchIndexTO();
			crawlResponseAndUpdatedSearchIndexTO.setCrawlResponseElement(crawlStatus.getCrawlResponseElement());
			crawlResponseAndUpdatedSearchIndexTO.setSearchIndexs(crawlStatus.getSearchIndices());
		}
		return crawlResponseAndUpdatedSearchIndexTO;
	}

	@Override
	public void saveCrawlStatus(int cloudId, String cloudName, String pollId,
			long crawlStatusTimestamp) {
		CrawlStatus crawlStatus = new CrawlStatus();
		crawlStatus.setStatus("InProgress");
		crawlStatus.setPollId(pollId);
		crawlStatus.setCrawlStatusTimestamp(crawlStatusTimestamp);
		crawlStatusDao.saveCrawlStatusToDB(cloudId, cloudName, crawlStatus);
	}

	@Override
	public void deleteCrawlStatusListBeforeTimestamp(int cloudId, long timestamp) {
		crawlStatusDao.deleteCrawlStatusListBeforeTimestamp(cloudId, timestamp);
	}

	/**
	 * This method builds the crawl response consisting of the files to be
	 * deleted, to be renamed, download, filesNotToAdd and their corresponding
	 * subclasses
	 */
	private CrawlResponseElement buildCrawlResponse(Set<FileElement> downloadList,
			List<RenamedElement> renamedConflictedList, List<FileElement> filesNotToAdd,
			Map<String, FileElement> filesToDelete) {
		CrawlResponseElement crawlResponseElement = new CrawlResponseElement();

		// file delete list
		FileListElement fileDelList = new FileListElement();
		fileDelList.setFileElementList(new ArrayList<FileElement>(filesToDelete.values()));
		crawlResponseElement.setDeletedFileList(fileDelList);

		// file download list
		FileListElement fileDownList = new FileListElement();
		fileDownList.setFileElementList(new ArrayList<FileElement>(downloadList));
		crawlResponseElement.setDownloadFileList(fileDownList);

		// file not to add List
		FileListElement fileNotToAddList = new FileListElement();
		fileNotToAddList.setFileElementList(filesNotToAdd);
		crawlResponseElement.setFilesNotToAddList(fileNotToAddList);

		// rename contains files modified or added on the device which
		// conflict with a file to be downloaded from the server
		FileRenamedListElement fileRenList = new FileRenamedListElement();
		fileRenList.setFileElementList(renamedConflictedList);
		crawlResponseElement.setRenameList(fileRenList);

		return crawlResponseElement;
	}

	/**
	 * This method converts a Set of BackUpImage to a Set of FileElement
	 *
	 * @param cloudId
	 *
	 * @param cloudName
	 * @param consolidatedFileList
	 * @param clientDownloadMap
	 * @param isAndroidDevice
	 * @param miniCloudId
	 */
	private Set<FileElement> convertBackUpImageToFileElementSetAndMap(int cloudId, String cloudName,
			Set<BackUpImage> consolidatedFileList, Map<String, FileElement> clientDownloadMap, boolean isAndroidDevice, String miniCloudId) {
		HashSet<FileElement> set = new HashSet<FileElement>();
		if (consolidatedFileList == null) {
			return set;
		}
		for (BackUpImage backUpImage : consolidatedFileList) {

			FileElement fileElement = new FileElement();
			String path = backUpImage.getDevicePath();
			fileElement.setFileCompletePath(PathConversionHelper.getDeviceCompatiblePath(path, isAndroidDevice));
			fileElement.setLastModifiedTimestamp(backUpImage.getLastServerModifiedTime());
			fileElement.setFileName(backUpImage.getFileName());
			String key = fileElement.getFileCompletePath() + fileElement.getFileName();
			fileElement.setExists(backUpImage.isPresent());
			fileElement.setFolder(backUpImage.isFolder());
			if (!backUpImage.isFolder()) {
				fileElement.setSize(String.valueOf(backUpImage.getSize()));
				fileElement.setStoragePlace(backUpImage.getStoragePlace());
			}
			fileElement.setFileRevisionId(backUpImage.getId().toString());
			fileElement.setMiniCloudId(miniCloudId);
			set.add(fileElement);
			clientDownloadMap.put(key, fileElement);
		}

		return set;
	}

	/**
	 * This method converts a Set of BackUpImage to a Map having key as the
	 * complete path of the file and value as the file element
	 *
	 *
	 * @param consolidatedFileList
	 * @param isAndroidDevice
	 * @param miniCloudId
	 */
	private Map<String, FileElement> convertBackUpImageToFileElementMap(
			Set<BackUpImage> consolidatedFileList, boolean isAndroidDevice, String miniCloudId) {
		Map<String, FileElement> map = new HashMap<String, FileElement>();
		if (consolidatedFileList == null) {
			return map;
		}
		for (BackUpImage backUpImage : consolidatedFileList) {
			FileElement fileElement = new FileElement();
			String path = backUpImage.getDevicePath();
			fileElement.setFileCompletePath(PathConversionHelper.getDeviceCompatiblePath(path, isAndroidDevice));
			fileElement.setLastModifiedTimestamp(backUpImage.getLastServerModifiedTime());
			fileElement.setFileName(backUpImage.getFileName());
			String key = fileElement.getFileCompletePath() + fileElement.getFileName();
			fileElement.setExists(backUpImage.isPresent());
			fileElement.setFolder(backUpImage.isFolder());
			fileElement.setMiniCloudId(miniCloudId);
			map.put(key, fileElement);
		}

		return map;
	}

	/**
	 * Used to handle the conflict scenario when a file modified on the device
	 * is also present in the download or delete list
	 *
	 * @param modifiedList
	 * @param downloadSet
	 * @param renamedConflictedList
	 * @param filesToDeleteMap
	 * @param downloadListMap
	 */
	private void updateDownloadDeletedListAccordingToModifiedList(List<FileElement> modifiedList,
			Set<FileElement> downloadSet, List<RenamedElement> renamedConflictedList,
			Map<String, FileElement> filesToDeleteMap, Map<String, FileElement> downloadListMap) {

		for (FileElement fileElement : modifiedList) {
			String key = fileElement.getFileCompletePath() + fileElement.getFileName();

			// if the file is in the delete list, then the delete flag
			// should be removed
			if (filesToDeleteMap.remove(key) != null) {
				continue;
			}

			// if the same file is in the download list, then download flag should be removed
			else if (downloadSet.remove(fileElement)) {
				continue;
			}

			// if there is no newer record either as delete or download, then
			// don't bother

			else if (downloadListMap.containsKey(key) == false) {
				continue;
			}

			// if there is a newer record as download, then add it to the
			// renamed list
			else {

				String newFileName = ConflictFileNameGenerator
						.generateConflictFileName(fileElement.getFileName());

				RenamedElement renameFile = new RenamedElement();
				renameFile.setFileCompletePath(fileElement.getFileCompletePath());
				renameFile.setOldFileName(fileElement.getFileName());
				renameFile.setNewfileName(newFileName);
				renameFile.setExists(fileElement.isExists());
				renameFile.setFolder(fileElement.isFolder());
				renameFile.setLastModifiedTimestamp(fileElement.getLastModifiedTimestamp());
				renameFile.setMd5checksum(fileElement.getMd5checksum());
				renamedConflictedList.add(renameFile);
			}
		}

	}
	/**
	 * Used to handle the conflict scenario when a file added on the device
	 * is also present in the download or delete list
	 *
	 * @param addedList
	 * @param downloadSet
	 * @param renamedConflictedList
	 * @param filesNotToAdd
	 * @param filesToDelete
	 * @param downloadListMap
	 */
	private void updateDownloadDeletedListAccordingToAddedList(List<FileElement> addedList,
			Set<FileElement> downloadSet, List<RenamedElement> renamedConflictedList,
			List<FileElement> filesNotToAdd, Map<String, FileElement> filesToDelete,
			Map<String, FileElement> downloadListMap) {
		for (FileElement fileElement : addedList) {
			String key = fileElement.getFileCompletePath() + fileElement.getFileName();

			// if there is some previous record with same name as delete
			// then just remove it from the delete flag
			if (filesToDelete.remove(key) != null) {
				continue;
			}

			// if the same file is in the download list, then remove it from
			// the download flag and mark it as not to add
			else if (downloadSet.remove(fileElement)) {
				filesNotToAdd.add(fileElement);
				// if there is a newer record as download, then add it to the
				// renamed list
			} else if (downloadListMap.containsKey(key) == true) {

				String newFileName = ConflictFileNameGenerator
						.generateConflictFileName(fileElement.getFileName());

				RenamedElement renameFile = new RenamedElement();
				renameFile.setFileCompletePath(fileElement.getFileCompletePath());
				renameFile.setOldFileName(fileElement.getFileName());
				renameFile.setNewfileName(newFileName);
				renameFile.setExists(fileElement.isExists());
				renameFile.setFolder(fileElement.isFolder());
				renameFile.setLastModifiedTimestamp(fileElement.getLastModifiedTimestamp());
				renameFile.setMd5checksum(fileElement.getMd5checksum());
				renamedConflictedList.add(renameFile);
			}

		}

	}

	private void getConsolidatedListAfterCheckingBaseFolderToSync(int cloudId,String userName, String cloudName,
			String deviceId, String lastSuccessfulTimeStamp,
			DeviceCrawlHistory deviceHistoryElement, long lastServerTimeStamp,
			long severCurrentCrawlTimestamp, String baseFolderName,String miniCloudId,
			Set<BackUpImage> consolidatedDownloadFileList,
			Set<BackUpImage> consolidatedDeleteFileList,
			List<MiniCloudElement> miniCloudElements){


		String userNameTemp = userName;
		MiniCloud miniCloud = null;
		User user = userDao.getUserByName(cloudId,userNameTemp);

		List<String> miniCloudNameList = getMiniCloudArrayList(miniCloudElements);
		List<String> folderList = new ArrayList<>();
		folderList.add(baseFolderName);
		if("0".equalsIgnoreCase(miniCloudId)) {
			getChildFoldersForBaseFolder(cloudId, cloudName, userName, baseFolderName, folderList, user, miniCloud);
			//Minicloudid is main cloud
			//Base folder path is ZallaVia
			logger.debug("Base path : Minicloud Id : 0");
			if (lastSuccessfulTimeStamp.equals(FIRST_CRAWL_TIME_STAMP_CONSTANT)) {


				logger.debug("Base Path : Crawl Timestamp : 0");
				//To get all records of maincloud except for MiniClouds
				segregateMiniCloudChangesFromAllFiles(cloudId,userNameTemp, cloudName, severCurrentCrawlTimestamp, baseFolderName,
						consolidatedDownloadFileList,miniCloudNameList,user);


			} else {
				//To get all records of maincloud between lastServerTimeStamp and currentCrawlTimestamp
				logger.debug("Server current timestamp : "+severCurrentCrawlTimestamp +" Base Path : UserName : "+userNameTemp);

				segregateMiniCloudChangesFromAllFiles(cloudId,userNameTemp, cloudName, deviceId, lastServerTimeStamp,severCurrentCrawlTimestamp,
						baseFolderName,consolidatedDownloadFileList,
						consolidatedDeleteFileList,CONCURRENT_SERVER_CRAWL_TIME_DIFF,
						CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE,miniCloudNameList,user);
			}
		}else { // MiniCloudId is other than 0
			if(!"0".equals(miniCloudId)) {
				userNameTemp="";
				String mcName = getMCName(baseFolderName);
				miniCloud = miniCloudAccessControlService.getMiniCloudByName(cloudId,mcName);
				user = null;
			}

			logger.debug(" BASE PaTH  .................  ");

			if(lastSuccessfulTimeStamp.equals(FIRST_CRAWL_TIME_STAMP_CONSTANT)) {
				// For the miniCloud Files
				logger.debug(" BASE PaTH 1 .................  ");
				consolidatedDownloadFileList
				.addAll(crawlService.getAllPresentRecordsForBasePathBI(cloudId,
						userNameTemp, cloudName, severCurrentCrawlTimestamp,baseFolderName,user,miniCloud));
			}else {
				// For the miniCloud Files
				logger.debug(" BASE PaTH 2 .................  ");
				consolidatedDownloadFileList
				.addAll(crawlService.getRecordsBetweenTimeStampsForFolderBI(cloudId,
						userNameTemp, cloudName,lastServerTimeStamp - CONCURRENT_SERVER_CRAWL_TIME_DIFF,
						severCurrentCrawlTimestamp, deviceId, baseFolderName,true,user,miniCloud));

				consolidatedDeleteFileList
				.addAll(crawlService.getRecordsBetweenTimeStampsForFolderBI(cloudId,
						userNameTemp, cloudName, lastServerTimeStamp - CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE,
						severCurrentCrawlTimestamp, deviceId, baseFolderName, false,user,miniCloud));

			}
		}
	}

	private void getConsolidatedListAfterCheckingBaseFolderToSyncNew(int cloudId,String userName, String cloudName,
			String deviceId, String lastSuccessfulTimeStamp,
			long lastServerTimeStamp,
			long severCurrentCrawlTimestamp, String baseFolderName,String miniCloudId,
			Set<BackUpImage> consolidatedDownloadFileList,
			Set<BackUpImage> consolidatedDeleteFileList,
			List<MiniCloudElement> miniCloudElements){


		String userNameTemp = userName;
		MiniCloud miniCloud = null;
		User user = userDao.getUserByName(cloudId,userNameTemp);

		List<String> miniCloudNameList = getMiniCloudArrayList(miniCloudElements);
		List<String> folderList = new ArrayList<>();
		folderList.add(baseFolderName);
		if("0".equalsIgnoreCase(miniCloudId)) {
			//Minicloudid is main cloud
			//Base folder path is ZallaVia
			logger.debug("Base path : Minicloud Id : 0");
			getChildFoldersForBaseFolder(cloudId, cloudName, userName, baseFolderName, folderList, user, miniCloud);
			if (lastSuccessfulTimeStamp.equals(FIRST_CRAWL_TIME_STAMP_CONSTANT)) {
				logger.debug("Base Path : Crawl Timestamp : 0");
				//To get all records of maincloud except for MiniClouds
				for(String folderName : folderList) {
					consolidatedDownloadFileList
					.addAll(crawlService.getAllPresentRecordsForBasePathExceptMiniclouds(cloudId,userName, cloudName, severCurrentCrawlTimestamp,
							folderName,miniCloudNameList,user));
				}
			}else {
				//To get all records of maincloud between lastServerTimeStamp and currentCrawlTimestamp
				logger.debug("Server current timestamp : "+severCurrentCrawlTimestamp +" Base Path : UserName : "+userNameTemp);
				// For the Main Files
				for(String folderName : folderList) {
					logger.debug("Last Server Timestamp : " + lastServerTimeStamp);
					logger.debug("Server Current Crawl Timestamp : " + severCurrentCrawlTimestamp);
					consolidatedDownloadFileList.addAll(crawlService
							.getRecordsBetweenTimeStampsForFolderExceptMiniclouds(cloudId,userName, cloudName, lastServerTimeStamp -
									CONCURRENT_SERVER_CRAWL_TIME_DIFF, severCurrentCrawlTimestamp, deviceId, folderName ,
									miniCloudNameList, true,user));


					logger.debug("Going to get the deleted files from server");
					consolidatedDeleteFileList.addAll(crawlService
							.getRecordsBetweenTimeStampsForFolderExceptMiniclouds(cloudId,userName,cloudName,
									lastServerTimeStamp - CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE,
									severCurrentCrawlTimestamp, deviceId, folderName,miniCloudNameList,
									false,user));
				}
			}
		}else { // MiniCloudId is other than 0
			if(!"0".equals(miniCloudId)) {
				userNameTemp="";
				String mcName = getMCName(baseFolderName);
				miniCloud = miniCloudAccessControlService.getMiniCloudByName(cloudId,mcName);
				user = null;
			}
			getChildFoldersForBaseFolder(cloudId, cloudName, userNameTemp, baseFolderName, folderList, user, miniCloud);
			if(lastSuccessfulTimeStamp.equals(FIRST_CRAWL_TIME_STAMP_CONSTANT)) {
				logger.debug(" BASE PaTH 1 .................  ");
				for(String folderName : folderList) {
					consolidatedDownloadFileList
					.addAll(crawlService.getAllPresentRecordsForBasePathBI(cloudId,
							userNameTemp, cloudName, severCurrentCrawlTimestamp,folderName,user,miniCloud));
				}
			}else {
				logger.debug(" BASE PaTH 2 .................  ");
				//To get all download records of minicloud between lastServerTimestamp and
				//currentCrawlTimestamp
				for(String folderName : folderList) {
					consolidatedDownloadFileList
					.addAll(crawlService.getRecordsBetweenTimeStampsForFolderBI(cloudId,
							userNameTemp, cloudName,lastServerTimeStamp - CONCURRENT_SERVER_CRAWL_TIME_DIFF,
							severCurrentCrawlTimestamp, deviceId, folderName,true,user,miniCloud));

					//To get all delete records of minicloud between lastServerTimestamp-5min and
					//currentCrawlTimestamp
					consolidatedDeleteFileList
					.addAll(crawlService.getRecordsBetweenTimeStampsForFolderBI(cloudId,
							userNameTemp, cloudName, lastServerTimeStamp - CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE,
							severCurrentCrawlTimestamp, deviceId, folderName, false,user,miniCloud));
				}
			}
		}
	}

	private void getChildFoldersForBaseFolder(int cloudId, String cloudName, String userName, String filePath,
			List<String> syncFolderList, User user,MiniCloud miniCloud) {
		List<BackUpImage> backUpImageList = crawlService.getSyncBackUpImagesByDevicePath(cloudId, cloudName,
				userName, filePath, true, user,miniCloud);

		if (!CollectionUtils.isEmpty(backUpImageList)) {
			List<String> filesList = backUpImageList.stream().map(
					backUpImage -> backUpImage.getDevicePath() + "/" + backUpImage.getFileName()).collect(Collectors.toList());
			if (!CollectionUtils.isEmpty(filesList)) {
				syncFolderList.addAll(filesList);
			}

			// sequential, since the recursion adds to the shared non thread-safe list
			Stream<BackUpImage> stream = backUpImageList.stream();
			stream.forEach(syncFile -> {
				String devicePath = syncFile.getDevicePath() + "/" + syncFile.getFileName();
				getChildFoldersForBaseFolder(cloudId,cloudName,userName,devicePath,syncFolderList,user,miniCloud);
			});
		}

	}

	private List<String> getMiniCloudArrayList(List<MiniCloudElement> miniCloudElements) {
		List<String> minCloudNameList = new ArrayList<>();
		if(miniCloudElements.isEmpty()) {
			return minCloudNameList;
		}
		for(MiniCloudElement miniCloudElement : miniCloudElements) {
			minCloudNameList.add(miniCloudElement.getMiniCloudName());
		}
		return minCloudNameList;
	}

	private void segregateMiniCloudChangesFromAllFiles(int cloudId, String userName, String cloudName, long severCurrentCrawlTimestamp, String baseFolderName, Set<BackUpImage> consolidatedDownloadFileList, List<String> miniCloudNameList, User user) {
		consolidatedDownloadFileList
		.addAll(crawlService.getAllPresentRecordsForBasePathExceptMiniclouds(cloudId,userName, cloudName,
				severCurrentCrawlTimestamp,baseFolderName,miniCloudNameList,user));

		excludeAllMiniCloudEntries(cloudId,cloudName,miniCloudNameList,consolidatedDownloadFileList,
				severCurrentCrawlTimestamp);
	}

	private void excludeAllMiniCloudEntries(int cloudId, String cloudName, List<String> miniCloudNameList,
			Set<BackUpImage> consolidatedFileList,  long serverCurrentCrawlTimestamp) {
		for(String minicloudName : miniCloudNameList) {
			String minicloudPath = "ZallaVia" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR+minicloudName;
			MiniCloud miniCloud =  miniCloudAccessControlService.getMiniCloudByName(cloudId,minicloudName);
			Set<BackUpImage> miniCloudEntries =
					new HashSet<>(crawlService.getAllPresentRecordsForBasePathBI(cloudId,
							"", cloudName, serverCurrentCrawlTimestamp, minicloudPath, null, miniCloud));
			consolidatedFileList.removeAll(miniCloudEntries);
		}
	}

	private void segregateMiniCloudChangesFromAllFiles(int cloudId, String userName, String cloudName, String regId,
			long lastServerTimeStamp,long severCurrentCrawlTimestamp,
			String baseFolderName, Set<BackUpImage> consolidatedDownloadFileList,
			Set<BackUpImage> consolidatedDeleteFileList, long concurrentServerCrawlTimeDiff,
			long concurrentServerCrawlTimeDiffForDelete, List<String> miniCloudNameList,
			User user) {
		logger.debug("Last Server Timestamp : " + lastServerTimeStamp);
		logger.debug("Server Current Crawl Timestamp : " + severCurrentCrawlTimestamp);
		//To get all download records of maincloud between lastServerTimestamp and
		//currentCrawlTimestamp except for MiniClouds
		consolidatedDownloadFileList.addAll(crawlService
				.getRecordsBetweenTimeStampsForFolderExceptMiniclouds(cloudId,userName, cloudName, lastServerTimeStamp - concurrentServerCrawlTimeDiff,
						severCurrentCrawlTimestamp, regId, baseFolderName, miniCloudNameList, true,user));

		excludeAllMiniCloudEntries(cloudId,cloudName,miniCloudNameList,consolidatedDownloadFileList,
				lastServerTimeStamp - concurrentServerCrawlTimeDiff,
				severCurrentCrawlTimestamp, regId, true);



		//To get all delete records of maincloud between lastServerTimestamp-5min and
		//currentCrawlTimestamp except for MiniClouds
		logger.debug("Going to get the deleted files from server");
		consolidatedDeleteFileList.addAll(crawlService
				.getRecordsBetweenTimeStampsForFolderExceptMiniclouds(cloudId,userName, cloudName,
						lastServerTimeStamp - concurrentServerCrawlTimeDiffForDelete,
						severCurrentCrawlTimestamp, regId, baseFolderName, miniCloudNameList, false,user));
		excludeAllMiniCloudEntries(cloudId,cloudName,miniCloudNameList,consolidatedDeleteFileList,
				lastServerTimeStamp - concurrentServerCrawlTimeDiff,
				severCurrentCrawlTimestamp, regId, false);
	}

	private void excludeAllMiniCloudEntries(int cloudId,String cloudName, List<String> miniCloudNameList,
			Set<BackUpImage> consolidatedFileList, long lastCrawlTime,
			long severCurrentCrawlTimestamp, String regId, boolean exists) {
		for(String minicloudName : miniCloudNameList) {
			String minicloudPath = "ZallaVia" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR+minicloudName;
			MiniCloud miniCloud =  miniCloudAccessControlService.getMiniCloudByName(cloudId,minicloudName);
			Set<BackUpImage> miniCloudEntries =
					new HashSet<>(crawlService.getRecordsBetweenTimeStampsForFolderBI(cloudId,
							"", cloudName,lastCrawlTime - CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE,
							severCurrentCrawlTimestamp, regId, minicloudPath, exists,null, miniCloud));
			consolidatedFileList.removeAll(miniCloudEntries);
		}
	}

	/**
	 * Marks the files deleted on the device as deleted in the backup image,
	 * in batches of 100, and returns the resulting search indices.
	 *
	 * @param cloud
	 * @param deletedList
	 * @param serverCurrentCrawlTimestamp
	 * @param regId
	 * @param isAndroidDevice
	 * @param device
	 * @param miniCloudElements
	 */
	private List<SearchIndex> markFilesAsDeletedInBackUpImage(Cloud cloud, List<FileElement> deletedList,
			long serverCurrentCrawlTimestamp, String regId, boolean isAndroidDevice, Device device, List<MiniCloudElement> miniCloudElements) {

		List<SearchIndex> searchIndices = new ArrayList<>();
		String deleteStatus = PCHelperConstant.REVISION_STATUS.DELETED.toString();
		String fsPath = null;

		try{
			List<List<FileElement>> partitionedDeletedList = Lists.partition(deletedList, 100);
			for (List<FileElement> subList : partitionedDeletedList){
				searchIndices.addAll(crawlService.markFilesAsDeletedInBackUpImage(cloud, subList, serverCurrentCrawlTimestamp, regId, isAndroidDevice,
						device, fsPath, deleteStatus,miniCloudElements));
			}
		}catch (IndexOutOfBoundsException indexOutOfBoundsException){
			logger.error("Exception occurred while marking files as deleted : "+indexOutOfBoundsException.getMessage());
		}

		return searchIndices;
	}

	private static String getMCName(String path) {
		String pathTemp = path.replace("\\", "/");
		String[] list = pathTemp.split("/");
		if(list != null && list.length == 1) {
			return "";
		}
		return list[1];
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public void setMiniCloudAccessControlService(
			MiniCloudAccessControlService miniCloudAccessControlService) {
		this.miniCloudAccessControlService = miniCloudAccessControlService;
	}

	public void setCrawlStatusDao(CrawlStatusDAO crawlStatusDao) {
		this.crawlStatusDao = crawlStatusDao;
	}

}
