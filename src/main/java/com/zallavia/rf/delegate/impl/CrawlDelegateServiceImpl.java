/*
 * Works out what a device must change after a crawl: which server files to download, which to
 * delete, which of its own new files need no upload, and which local files to rename because of a
 * conflict. findDeltaDifference drives the flow. It resolves the last server crawl time from the
 * device's reported timestamp and sends the device's deletions to the service in batches. It then
 * gathers server change records for the device's base folder and time window, turns them into
 * FileElement collections keyed by path plus name, and reconciles them with the device's modified
 * and added lists. Last, it stores a crawl history entry with the new server time. Every read and
 * write goes through the injected CrawlService, and the working collections are built per call and
 * changed in place by the private helpers.
 */
package com.zallavia.rf.delegate.impl;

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
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceCrawlHistory;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.SearchIndex;
import com.zallavia.rf.delegate.CrawlDelegateService;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

public class CrawlDelegateServiceImpl implements CrawlDelegateService {
	
	/**
	 * Messages from this class are logged under the CrawlServiceImpl category.
	 */
	private Logger logger = LogManager.getLogger(CrawlServiceImpl.class);
	
	/**
	 * Set through setCrawlService and used for every query and write here, so it must be set
	 * before findDeltaDifference runs.
	 */
	private CrawlService crawlService;

	/**
	 * A device reporting this value as its last successful crawl timestamp is handled as a first
	 * crawl: it receives every present record instead of a time-window delta.
	 */
	private static final String FIRST_CRAWL_TIME_STAMP_CONSTANT = "0";
	/**
	 * Matched as a substring of the lower-cased OS type; a match switches path conversion to the
	 * non-Android form, and every other OS type keeps the Android form.
	 */
	private static final String WINDOWS_OS = "win";
	/**
	 * Milliseconds taken off the last server crawl time when querying downloads, so records
	 * written just before that crawl ended are fetched again; e.g. a last server time of 1,000,000
	 * queries from 999,000.
	 */
	private static final long CONCURRENT_SERVER_CRAWL_TIME_DIFF = 1000;

	/**
	 * Margin of 300,000 ms taken off the last server crawl time when querying deletions, and also
	 * used to widen the mini cloud exclusion windows; e.g. a last server time of 1,000,000 queries
	 * deletions from 700,000.
	 */
	private static final long CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE = 5 * 60 * 1000;

	
	public void setCrawlService(CrawlService crawlService) {
    this.crawlService = crawlService;
  }
	
	/**
	 * Returns the response for the device together with the search index entries produced by
	 * marking its deletions. A null element fails with code 500; any other failure, including null
	 * lists inside the element or a null last timestamp, is also rethrown as
	 * ResourceFunnelException with code 500.
	 */
	@Override
	public CrawlResponseAndUpdatedSearchIndexTO findDeltaDifference(int cloudId, String cloudName, Cloud cloud, CrawlDeviceElement crawlDeviceElement,
	    String miniCloudName, String miniCloudId, Device device, List<MiniCloudElement> allMiniCloudElements, boolean isMobileDevice) throws ResourceFunnelException {

    logger.debug("BEGIN: CrawlServiceImpl.findDeltaDifference()");

    if (crawlDeviceElement == null) {
      logger.error("Precondition check failed in CrawlServiceImpl.findDeltaDifference()");
      throw new ResourceFunnelException("Precondition check failed in CrawlServiceImpl.findDeltaDifference()",500);
    }

    String lastSuccesfullTimeStamp = null;
    String currentCrawlTime = null;
    CrawlResponseElement crawlResponseElement = null;

    List<FileElement> deviceNewfilesList = null;
    List<FileElement> deviceModifiedList = null;
    List<FileElement> deviceDeletedList = null;
    DeviceCrawlHistory deviceHistoryElement = null;
    String deviceOperatingSystem = null;
    long lastServerTimeStamp = 0;
    Set<FileElement> serverDownloadFileElementSet = null;
    List<RenamedElement> renamedConflictedList = null;
    List<FileElement> filesNotToAddList = null;
    Map<String, FileElement> filesToDeleteMap = null;
    Map<String, FileElement> clientDownloadMap = null;
    Set<ConsolidatedImage> consolidateDownloadFileList = new HashSet<ConsolidatedImage>();
    Set<ConsolidatedImage> consolidateDeleteFileList = new HashSet<ConsolidatedImage>();
    long severCurrentCrawlTimestamp = 0;
    DeviceCrawlHistory dch=null;
    boolean isAndroidDevice = true;
    CrawlResponseAndUpdatedSearchIndexTO responseAndUpdatedSearchIndexTO =null;
    try {
      lastSuccesfullTimeStamp = crawlDeviceElement.getLastsuccessfulCrawlTimeStamp();
      currentCrawlTime = crawlDeviceElement.getCurrentCrawlTimestamp();
      logger.debug("currentCrawlTime: "+currentCrawlTime);
      logger.debug("lastSuccesfullTimeStamp: "+lastSuccesfullTimeStamp);
      deviceNewfilesList = crawlDeviceElement.getNewFilesToAddList().getFileElementList();
      logger.debug("deviceNewfilesList: "+deviceNewfilesList.size());
      deviceModifiedList = crawlDeviceElement.getModifiedFileList().getFileElementList();
      logger.debug("deviceModifiedList: "+deviceModifiedList.size());
      deviceDeletedList = crawlDeviceElement.getDeletedFileList().getFileElementList();
      logger.debug("deviceDeletedList: "+deviceDeletedList.size());
      clientDownloadMap = new HashMap<String, FileElement>();
      filesNotToAddList = new ArrayList<FileElement>();
      renamedConflictedList = new ArrayList<RenamedElement>();
        // Captured once and used as the upper bound of every server query and as the server time
        // stored in the crawl history.
        severCurrentCrawlTimestamp = System.currentTimeMillis();

      if (lastSuccesfullTimeStamp.equals(FIRST_CRAWL_TIME_STAMP_CONSTANT)) {
        lastServerTimeStamp = 0;
      } else {
      	deviceHistoryElement = crawlService.getServerDetailsForTimeStamp(cloud.getCloudId(),cloudName, lastSuccesfullTimeStamp, 
      	    device.getDeviceUUID(), miniCloudId);
        // When no history matches the device's timestamp, both values are reset to first-crawl
        // mode, so the device gets a full listing instead of a delta.
        if (deviceHistoryElement == null) {
          lastServerTimeStamp = 0;
          lastSuccesfullTimeStamp = FIRST_CRAWL_TIME_STAMP_CONSTANT;
        } else {
          lastServerTimeStamp = deviceHistoryElement.getServerCrawlTime();
        }
      }
      deviceOperatingSystem = device.getOsType();
      // The OS type decides the path style for every conversion below, so a missing value stops
      // the crawl.
      if (deviceOperatingSystem == null) {
       throw new ResourceFunnelException("Exception as dao record is null",500);
      }
      deviceOperatingSystem = deviceOperatingSystem.toLowerCase();
      if (deviceOperatingSystem.contains(WINDOWS_OS)) {
        isAndroidDevice = false;
      }
      String deviceId = "";
      // Mobile devices pass an empty registration id into the server queries, and other devices
      // pass their UUID. History and deletion marking still use the UUID in both cases.
      if(isMobileDevice) {
       deviceId = "";
      }else {
        deviceId = device.getDeviceUUID();
      }
      
      String baseFolderName = null;
      // Mini cloud id "0" stands for the root cloud, whose base folder is ZallaVia itself; any
      // other id uses the mini cloud's folder beneath it, converted to server path form.
      if("0".equalsIgnoreCase(miniCloudId)) {
        baseFolderName ="ZallaVia";
      }else {
        baseFolderName = "ZallaVia"+ GeneralHelperConstant.CLOUD_PATH_SEPARATOR+ PathConversionHelper.getServerCompatiblePath(miniCloudName, isAndroidDevice);
      }
      logger.debug("baseFolderName: "+baseFolderName);
      logger.debug(" devicelist size after ....... "+deviceDeletedList.size());
      // Runs before the server change lists are gathered; the search index entries it returns go
      // back to the caller unchanged.
      List<SearchIndex> searchIndexs = markFilesAsDeletedInConsolidatedImage(cloud,cloudName, deviceDeletedList, severCurrentCrawlTimestamp, 
          device.getDeviceUUID(), isAndroidDevice, device, allMiniCloudElements);
      logger.debug(severCurrentCrawlTimestamp+"......... Timestamp ............neww "+lastSuccesfullTimeStamp+"isOnlySyncFromEndpoint... "+PCHelperConstant.isOnlySyncFromEndpoint());
      // With the endpoint-only flag set, both consolidated sets stay empty, so the response
      // carries no downloads, deletes or renames from the server, and only the device's own
      // deletions take effect.
      if (!PCHelperConstant.isOnlySyncFromEndpoint()) {
        // get the consolidated image list according to last crawl and last server's crawl that was successful
        getConsolidatedListAfterCheckingBaseFolderToSync(cloud.getCloudId(),device.getUserName(),cloudName,deviceId,lastSuccesfullTimeStamp,deviceHistoryElement,lastServerTimeStamp,severCurrentCrawlTimestamp,
            baseFolderName,miniCloudId,consolidateDownloadFileList,consolidateDeleteFileList,allMiniCloudElements);
      } else if (PCHelperConstant.isOnlySyncFromEndpoint()) {
        logger.debug("isOnlySyncFromEndpoint is enabled so skip download/delete.......");
      }
      logger.debug("consolidateDownloadFileList: "+consolidateDownloadFileList.size());
      logger.debug("consolidateDeleteFileList: "+consolidateDeleteFileList.size());

      // Also fills clientDownloadMap with the same elements keyed by device path plus file name;
      // files without a revision are left out of both.
      serverDownloadFileElementSet = convertConsolidatedImageToFileElementSetAndMap(cloud.getCloudId(),cloudName,consolidateDownloadFileList, clientDownloadMap, isAndroidDevice);
      filesToDeleteMap = convertConsolidatedImageToFileElementMap(consolidateDeleteFileList, isAndroidDevice);

      // Iterates the files which are modified in client and updates the
      // download and delete lists; conflicting entries are marked for rename
      updateDownloadDeletedListAccordingToModifiedList(deviceModifiedList, serverDownloadFileElementSet, renamedConflictedList,
          filesToDeleteMap, clientDownloadMap);
      // Iterates the files which are added in client and updates the
      // download the list
      updateDownloadDeletedListAccordingToAddedList(deviceNewfilesList, serverDownloadFileElementSet, renamedConflictedList, 
          filesNotToAddList,
          filesToDeleteMap, clientDownloadMap);
      responseAndUpdatedSearchIndexTO  = new CrawlResponseAndUpdatedSearchIndexTO();
      // Built only after both reconciliation passes, because those passes remove entries from the
      // download set and the delete map.
      crawlResponseElement = buildCrawlResponse(serverDownloadFileElementSet, renamedConflictedList, 
          filesNotToAddList, filesToDeleteMap);
      // update the server crawl time to the last crawl history if exists
      // otherwise creates a new history
      dch =crawlService.getLastServerDetailExcludingCurrentTimeStamp(cloud.getCloudId(),cloudName,lastServerTimeStamp,device.getDeviceUUID(),miniCloudId);
      // An existing history record is reused only outside first-crawl mode; in both branches the
      // record gets the device's current client time and this crawl's server time, so the two stay
      // paired for later crawls.
      if(lastServerTimeStamp!=0&&dch!=null){
	      dch.setClientCrawlTime(currentCrawlTime);
	      dch.setRegID(device.getDeviceUUID());
	      dch.setServerCrawlTime(severCurrentCrawlTimestamp);
	      dch.setMiniCloudId(miniCloudId);
	      crawlService.registerDeviceForCrawl(cloud.getCloudId(),cloudName,dch);
      }else{
      	dch = new DeviceCrawlHistory();
      	dch.setClientCrawlTime(currentCrawlTime);
	      dch.setRegID(device.getDeviceUUID());
	      dch.setServerCrawlTime(severCurrentCrawlTimestamp);
	      dch.setMiniCloudId(miniCloudId);
	      crawlService.registerDeviceForCrawl(cloud.getCloudId(),cloudName,dch);
      }
      
      responseAndUpdatedSearchIndexTO.setCrawlResponseElement(crawlResponseElement);
      responseAndUpdatedSearchIndexTO.setSearchIndexs(searchIndexs);
    } catch (ResourceFunnelException e) {
      logger.trace(""+e);
      logger.error("Exception as dao record is null "+cloudName+e.getMessage());
      // Service errors keep their message but always leave with code 500.
      throw new ResourceFunnelException(e.getErrMsg(),500);
    } catch (Exception e) {
      logger.trace("Exception"+e);
      logger.error("Exception"+e.getMessage());
      logger.error("Exception while getting deltaDifference "+cloudName+e.getMessage());
      // Any other exception, such as a NumberFormatException from a modified time, is wrapped with
      // its text and code 500.
      throw new ResourceFunnelException("Exception occured in crawlImpl"+e,500);
    }
    return responseAndUpdatedSearchIndexTO;

  }
	/**
	 * The delete map values and the download set are copied into new lists, while the not-to-add
	 * and rename lists are passed to the response as they are.
	 */
	private CrawlResponseElement buildCrawlResponse(Set<FileElement> downloadList, List<RenamedElement> renamedConflictedList, 
	    List<FileElement> filesNotToAdd, Map<String, FileElement> filesToDelete) {

    CrawlResponseElement crawlResponseElement = new CrawlResponseElement();
    FileListElement fileDelList = new FileListElement();
    fileDelList.setFileElementList(new ArrayList<FileElement>(filesToDelete.values()));
    crawlResponseElement.setDeletedFileList(fileDelList);

    FileListElement fileDownList = new FileListElement();
    fileDownList.setFileElementList(new ArrayList<FileElement>(downloadList));
    crawlResponseElement.setDownloadFileList(fileDownList);
    FileListElement fileNotToAddList = new FileListElement();

    fileNotToAddList.setFileElementList(filesNotToAdd);
    crawlResponseElement.setFilesNotToAddList(fileNotToAddList);
    FileRenamedListElement fileRenList = new FileRenamedListElement();

    fileRenList.setFileElementList(renamedConflictedList);
    crawlResponseElement.setRenameList(fileRenList);
    return crawlResponseElement;
  }

	/**
	 * For each file the device added, three cases are tried in order. If the server has the same
	 * key pending deletion, that delete is dropped and nothing else happens. If an equal element
	 * is in the download set, it is removed there and listed as not to add, since the server
	 * already holds it. Otherwise, if the key is in clientDownloadMap, a rename is queued. A file
	 * that matches none of these produces no entry.
	 */
	private void updateDownloadDeletedListAccordingToAddedList(List<FileElement> addedList, Set<FileElement> downloadSet, 
	    List<RenamedElement> renamedConflictedList, List<FileElement> filesNotToAdd, 
	    Map<String, FileElement> filesToDelete, Map<String, FileElement> downloadListMap) {
    for (FileElement fileElement : addedList) {
      // Same key form as the conversion methods: path and name joined without a separator, e.g.
      // "/a/" and "b.txt" give "/a/b.txt".
      String key = new StringBuffer().append(fileElement.getFileCompletePath()).append(fileElement.getFileName()).toString();
      if (filesToDelete.remove(key) != null) {
        continue;
      } else {
        // A match depends on FileElement's equals and hashCode, not on the key; an unequal element
        // at the same path falls through to the conflict check.
        if (downloadSet.remove(fileElement)) {
          filesNotToAdd.add(fileElement);
        } else {
          // Reached when no equal element is left in the download set. clientDownloadMap is never
          // shrunk, so a key still found here means the server lists a file at that path, and that
          // is handled as a conflict.
          if (downloadListMap.containsKey(key)) {
            
            // Only the device's copy gets the generated conflict name; the server's version stays
            // in the download set, so the device ends up holding both.
            String newfilename = ConflictFileNameGenerator.generateConflictFileName(fileElement.getFileName());
            RenamedElement renameFile = new RenamedElement();
            renameFile.setFileCompletePath(fileElement.getFileCompletePath());
            renameFile.setOldFileName(fileElement.getFileName());
            renameFile.setNewfileName(newfilename);
            renameFile.setExists(fileElement.isExists());
            renameFile.setFolder(fileElement.isFolder());
            renameFile.setLastModifiedTimestamp(fileElement.getLastModifiedTimestamp());
            renameFile.setMd5checksum(fileElement.getMd5checksum());
            renameFile.setMetaData(fileElement.getMetaData());
            renamedConflictedList.add(renameFile);

          }
        }
      }
    }

  }
	
	/**
	 * Same steps as the added-list pass, except that a modified file equal to a pending download
	 * is only dropped from downloads and is not listed as not to add. Runs first on the shared
	 * collections, so entries it removes are no longer there for the added pass.
	 */
	private void updateDownloadDeletedListAccordingToModifiedList(List<FileElement> modifiedList, Set<FileElement> downloadSet, 
     List<RenamedElement> renamedConflictedList, Map<String, FileElement> filesToDeleteMap, 
     Map<String, FileElement> downloadListMap) {

    for (FileElement fileElement : modifiedList) {

      String key = new StringBuffer().append(fileElement.getFileCompletePath()).append(fileElement.getFileName()).toString();

      // A server delete pending for a file the device modified is discarded, so the device keeps
      // its modified copy.
      if (filesToDeleteMap.remove(key) != null) {
        continue;
      } else if (downloadSet.remove(fileElement)) {
        continue;
      } else {
        if (downloadListMap.containsKey(key)) {
          String newfilename = ConflictFileNameGenerator.generateConflictFileName(fileElement.getFileName());
          RenamedElement renameFile = new RenamedElement();
          renameFile.setFileCompletePath(fileElement.getFileCompletePath());
          renameFile.setOldFileName(fileElement.getFileName());
          renameFile.setNewfileName(newfilename);
          renameFile.setExists(fileElement.isExists());
          renameFile.setFolder(fileElement.isFolder());
          renameFile.setLastModifiedTimestamp(fileElement.getLastModifiedTimestamp());
          renameFile.setMd5checksum(fileElement.getMd5checksum());
          renameFile.setMetaData(fileElement.getMetaData());
          renamedConflictedList.add(renameFile);

        }
      }
    }
  }	
	/**
	 * Turns server deletion records into FileElements keyed by device-style path plus name; when
	 * two records give the same key, the one seen later replaces the earlier. Null input gives an
	 * empty map.
	 */
	private Map<String, FileElement> convertConsolidatedImageToFileElementMap(Set<ConsolidatedImage> consolidateFileList, boolean isAndroidDevice) {

    Map<String, FileElement> map = new HashMap<String, FileElement>();

    if (consolidateFileList == null) {
      return map;
    }
    for (ConsolidatedImage consolidatedImage : consolidateFileList) {

      FileElement fileElement = new FileElement();
      String path = consolidatedImage.getDevicePath();
      fileElement.setFileCompletePath(PathConversionHelper.getDeviceCompatiblePath(path, isAndroidDevice));
      // The modified time must be a decimal number string; anything else throws
      // NumberFormatException and ends the whole crawl.
      long time = Long.parseLong(consolidatedImage.getModifiedTime());
      fileElement.setLastModifiedTimestamp(time);
      fileElement.setFileName(consolidatedImage.getFileName());
      String key = fileElement.getFileCompletePath() + fileElement.getFileName();
      fileElement.setExists(consolidatedImage.isPresent());
      fileElement.setFolder(consolidatedImage.isFolder());
      fileElement.setMd5checksum(consolidatedImage.getMD5());
      fileElement.setMetaData(consolidatedImage.getMetaData());
      map.put(key, fileElement);

    }
    return map;
  }

	/**
	 * Turns server download records into FileElements and puts each one both in the returned set
	 * and in clientDownloadMap under its path+name key. Folders are always included. Files are
	 * included only when the service returns a latest revision, which supplies the revision id and
	 * storage place. Null input gives an empty set.
	 */
	private Set<FileElement> convertConsolidatedImageToFileElementSetAndMap(int cloudId, String cloudName, Set<ConsolidatedImage> consolidateFileList, 
	    Map<String, FileElement> clientDownloadMap, boolean isAndroidDevice) {

    HashSet<FileElement> set = new HashSet<FileElement>();
    if (consolidateFileList == null) {
      return set;
    }
    for (ConsolidatedImage consolidatedImage : consolidateFileList) {

      FileElement fileElement = new FileElement();
      String path = consolidatedImage.getDevicePath();
      fileElement.setFileCompletePath(PathConversionHelper.getDeviceCompatiblePath(path, isAndroidDevice));
      long time = Long.parseLong(consolidatedImage.getModifiedTime());
      fileElement.setLastModifiedTimestamp(time);
      fileElement.setFileName(consolidatedImage.getFileName());
      String key = fileElement.getFileCompletePath() + fileElement.getFileName();
      fileElement.setExists(consolidatedImage.isPresent());
      fileElement.setFolder(consolidatedImage.isFolder());
      fileElement.setMd5checksum(consolidatedImage.getMD5());
      fileElement.setMetaData(consolidatedImage.getMetaData());
      if (!consolidatedImage.isFolder()) {
        // Size is set for files only; folders carry no size.
        fileElement.setSize(String.valueOf(consolidatedImage.getSize()));
      }
      if (!consolidatedImage.isFolder()) {
       FileRevision fileRevision= crawlService.getLatestRevisionForDownload(cloudId,cloudName,consolidatedImage.getId());
       if(fileRevision!=null){
         fileElement.setFileRevisionId(fileRevision.getId().toString());
         // A non-empty storage place is passed through. When it is empty and the revision status
         // is RESTORED, the revision id is replaced by that of the latest revision in added state,
         // if one exists.
         if(!StringUtils.isEmpty(fileRevision.getStoragePlace())){
           fileElement.setStoragePlace(fileRevision.getStoragePlace());
         }
         else if (fileRevision.getStatus().equalsIgnoreCase(PCHelperConstant.REVISION_STATUS.RESTORED.toString())) {
           FileRevision latestAddedRevision =crawlService.getLatestAddedStateRevision(cloudId, cloudName, consolidatedImage.getId());
           if(latestAddedRevision!=null){
            fileElement.setFileRevisionId(latestAddedRevision.getId().toString());
           }
          }
          // Only files with a revision reach the set and the map, so every file download entry
          // carries a revision id.
          set.add(fileElement);
          clientDownloadMap.put(key, fileElement);
        }else{
          logger.debug(" NO REVISION FOUND FOR FILE "+consolidatedImage.getFileName());
        }
    }
      // Folders need no revision lookup and are always offered for download.
      if (consolidatedImage.isFolder()) {
        set.add(fileElement);
        clientDownloadMap.put(key, fileElement);
      }

    }
    return set;

  }
	/**
	 * Fills the two caller-owned sets. For the root cloud with at least one mini cloud, queries
	 * that leave out mini cloud content are used; otherwise plain base folder queries are used. On
	 * a first crawl, every present record up to the current server time is loaded and the delete
	 * set stays empty. Later crawls query a window ending at the current server time, with the
	 * boolean choosing downloads (true) or deletions (false).
	 */
	private void getConsolidatedListAfterCheckingBaseFolderToSync(int cloudId, String userName, String cloudName, String regid, String lastSuccesfullTimeStamp,
      DeviceCrawlHistory deviceHistoryElement, long lastServerTimeStamp, long severCurrentCrawlTimestamp, String baseFolderName, String miniCloudId,
      Set<ConsolidatedImage> consolidatedDownloadFileList, Set<ConsolidatedImage> consolidatedDeleteFileList, List<MiniCloudElement> allMiniCloudElements) {

	  String userNameTemp = userName;
    List<String> miniCloudNameList = getMiniCloudArrayList(allMiniCloudElements);
    
    if(("0".equalsIgnoreCase(miniCloudId))&&(!miniCloudNameList.isEmpty())) {
      logger.debug(" BASE PaTH  mini ................. "
          + " ");
      if (lastSuccesfullTimeStamp.equals(FIRST_CRAWL_TIME_STAMP_CONSTANT)) {
      logger.debug(" BASE PaTH  mini 1.................  ");
      segregateMiniCloudChangesFromAllFiles(cloudId,userNameTemp,cloudName,severCurrentCrawlTimestamp,baseFolderName,consolidatedDownloadFileList,miniCloudNameList);
      } else {
        logger.debug(severCurrentCrawlTimestamp+" BASE PaTH  mini 2.................  "+userNameTemp);
        segregateMiniCloudChangesFromAllFiles(cloudId,userNameTemp,cloudName,regid,lastServerTimeStamp,severCurrentCrawlTimestamp,baseFolderName,consolidatedDownloadFileList,
            consolidatedDeleteFileList, CONCURRENT_SERVER_CRAWL_TIME_DIFF,CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE,miniCloudNameList);
      }
    }else {
      // Only a mini cloud crawl queries with an empty user name; the root cloud, reached here when
      // it has no mini clouds, queries with the device's user name.
      if(!"0".equals(miniCloudId)){
        userNameTemp ="";
    }
      logger.debug(" BASE PaTH  ................. "
          + " ");
      if (lastSuccesfullTimeStamp.equals(FIRST_CRAWL_TIME_STAMP_CONSTANT)) {
      logger.debug(" BASE PaTH 1 .................  ");
        consolidatedDownloadFileList.addAll(crawlService.getAllPresentRecordsForBasePath(cloudId, userNameTemp,cloudName,severCurrentCrawlTimestamp,baseFolderName));
      } else {
        logger.debug(" BASE PaTH 2 .................  ");
        // E.g. a last server time of 1,000,000 and a current time of 1,400,000 give downloads over
        // 999,000 to 1,400,000 and deletions over 700,000 to 1,400,000.
        consolidatedDownloadFileList.addAll(crawlService.getRecordsBetweenTimeStampsForFolder(cloudId,userNameTemp,cloudName, lastServerTimeStamp
            - CONCURRENT_SERVER_CRAWL_TIME_DIFF, severCurrentCrawlTimestamp, regid,baseFolderName, true));
        consolidatedDeleteFileList.addAll(crawlService.getRecordsBetweenTimeStampsForFolder(cloudId,userNameTemp,cloudName, lastServerTimeStamp
            - CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE, severCurrentCrawlTimestamp, regid,baseFolderName, false));
      }
    }
   

  }

	/**
	 * First-crawl variant: loads present records under the base folder minus the named mini
	 * clouds, then removes any record that also shows up in a mini cloud's own present listing.
	 */
	private void segregateMiniCloudChangesFromAllFiles(int cloudId, String userName, String cloudName, long severCurrentCrawlTimestamp, String baseFolderName, 
	    Set<ConsolidatedImage> consolidatedDownloadFileList, List<String> miniCloudNameList) {
    consolidatedDownloadFileList.addAll(crawlService.getAllPresentRecordsForBasePathExceptMiniclouds(cloudId,userName,cloudName,severCurrentCrawlTimestamp,baseFolderName,miniCloudNameList));
    excludeAllMiniCloudEntries(cloudId,cloudName,miniCloudNameList,consolidatedDownloadFileList,severCurrentCrawlTimestamp);
  }
  
  /**
   * Delta variant: each query is followed by an exclusion pass, and both exclusion passes start
   * from the last server time minus the download margin.
   */
  private void segregateMiniCloudChangesFromAllFiles(int cloudId,String userName, String cloudName, String regid, long lastServerTimeStamp, long severCurrentCrawlTimestamp, String baseFolderName,
       Set<ConsolidatedImage> consolidatedDownloadFileList, Set<ConsolidatedImage> consolidatedDeleteFileList, long concurrentServerCrawlTimeDiff,
      long concurrentServerCrawlTimeDiffForDelete, List<String> miniCloudNameList) {
    
    consolidatedDownloadFileList.addAll(crawlService.getRecordsBetweenTimeStampsForFolderExceptMiniclouds(cloudId,userName,cloudName, lastServerTimeStamp
        - concurrentServerCrawlTimeDiff, severCurrentCrawlTimestamp, regid,baseFolderName,miniCloudNameList, true));
    excludeAllMiniCloudEntries(cloudId,cloudName,miniCloudNameList,consolidatedDownloadFileList,lastServerTimeStamp-concurrentServerCrawlTimeDiff,severCurrentCrawlTimestamp,regid,true);
    consolidatedDeleteFileList.addAll(crawlService.getRecordsBetweenTimeStampsForFolderExceptMiniclouds(cloudId,userName,cloudName, lastServerTimeStamp
        - concurrentServerCrawlTimeDiffForDelete, severCurrentCrawlTimestamp, regid,baseFolderName,miniCloudNameList, false));
    excludeAllMiniCloudEntries(cloudId,cloudName,miniCloudNameList,consolidatedDeleteFileList,lastServerTimeStamp-concurrentServerCrawlTimeDiff,severCurrentCrawlTimestamp,regid,false);
  }

 
  /**
   * Queries each folder ZallaVia/<name> with an empty user name over a window that starts a
   * further delete margin before lastCrawlTime; e.g. a lastCrawlTime of 999,000 starts at 699,000.
   * Removal relies on ConsolidatedImage equality between the two query results.
   */
  private void excludeAllMiniCloudEntries(int cloudId, String cloudName, List<String> miniCloudNameList, Set<ConsolidatedImage> consolidatedFileList, 
      long lastCrawlTime, long severCurrentCrawlTimestamp, String regid, boolean exists) {
    for(String minicloudName : miniCloudNameList) {
      String minicloudPath = "ZallaVia"+ GeneralHelperConstant.CLOUD_PATH_SEPARATOR +minicloudName;
      Set<ConsolidatedImage> miniCloudEntries =  new HashSet<ConsolidatedImage>(crawlService.getRecordsBetweenTimeStampsForFolder(cloudId,"",cloudName,lastCrawlTime-CONCURRENT_SERVER_CRAWL_TIME_DIFF_FOR_DELETE, severCurrentCrawlTimestamp, regid, minicloudPath, exists));
      consolidatedFileList.removeAll(miniCloudEntries);
    }
    
  }
  
  /**
   * Removes every record that is present in any mini cloud folder up to the current server time,
   * again matched by ConsolidatedImage equality.
   */
  private void excludeAllMiniCloudEntries(int cloudId, String cloudName, List<String> miniCloudNameList, Set<ConsolidatedImage> consolidatedFileList, 
      long severCurrentCrawlTimestamp) {
    for(String minicloudName : miniCloudNameList) {
      String minicloudPath = "ZallaVia"+ GeneralHelperConstant.CLOUD_PATH_SEPARATOR +minicloudName;
      Set<ConsolidatedImage> miniCloudEntries =  new HashSet<ConsolidatedImage>(
          crawlService.getAllPresentRecordsForBasePath(cloudId, "", cloudName, severCurrentCrawlTimestamp, minicloudPath)
          );
      consolidatedFileList.removeAll(miniCloudEntries);
    }
    
  }

  /**
   * Keeps the input order; the result decides the root-cloud branch and feeds the exclusion
   * queries.
   */
  private List<String> getMiniCloudArrayList(List<MiniCloudElement> allMiniCloudElements) {
   List<String> minCloudNameList = new ArrayList<String>();
   if(allMiniCloudElements.isEmpty()) {
     return minCloudNameList;
   }
   for(MiniCloudElement miniCloudElement : allMiniCloudElements) {
     minCloudNameList.add(miniCloudElement.getMiniCloudName());
   }
   return minCloudNameList;
  }	
  
  /**
   * Sends the device's deleted files to the service in batches of up to 100 and gathers the search
   * index entries it returns. E.g. with 250 deletions, the call at i=0 gets an empty list, indices
   * 0 to 99 go at i=100, 100 to 199 at i=200, and the last 50 after the loop.
   */
  private List<SearchIndex> markFilesAsDeletedInConsolidatedImage(Cloud cloud, String cloudName, List<FileElement> deletedList, long serverCurrentCrawlTimestamp, 
	      String regId, boolean isAndroidDevice, Device device, List<MiniCloudElement> allMiniCloudElements) {
  	List<SearchIndex> searchIndexs = new ArrayList<SearchIndex>();
    List<FileElement> elements = new ArrayList<FileElement>();
    String deletStatus = PCHelperConstant.REVISION_STATUS.DELETED.toString();
    String fsPath = null;
    int size = deletedList.size();
    try {
      // deleted entries are sent to the service in batches of 100
      for (int i = 0; i < size; i++) {
        if(i%100==0){
      	  searchIndexs.addAll(crawlService.markFilesAsDeletedInConsolidatedImage(cloud.getCloudId(),cloudName,cloud, elements, serverCurrentCrawlTimestamp, regId, isAndroidDevice, device, fsPath, deletStatus, allMiniCloudElements));
            elements=new ArrayList<FileElement>();
        }
        elements.add(deletedList.get(i));
      }
      if(!elements.isEmpty()){
    	  searchIndexs.addAll(crawlService.markFilesAsDeletedInConsolidatedImage(cloud.getCloudId(), cloudName, cloud, elements, serverCurrentCrawlTimestamp, regId, isAndroidDevice, device, fsPath, deletStatus, allMiniCloudElements));
      }
    } catch (IndexOutOfBoundsException e) {
      logger.debug("IndexOutOfBound",e);
    }

    return searchIndexs ;

  }
}
