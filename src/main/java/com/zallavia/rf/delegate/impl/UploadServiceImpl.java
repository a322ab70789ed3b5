/*
 * Takes a file or folder reported by a device, converts its path to the server form, checks the
 * cloud's space limit and looks up the record already stored for that path and name. Folders are
 * tracked as BackUpImage records and files as ConsolidatedImage records. A present record whose
 * content is unchanged ends uploadFile early. Otherwise the code saves a new revision with status
 * ADDED or MODIFIED and walks the ancestor folders to refresh their server timestamps. uploadFile
 * streams the content into a per-device temp folder, checks its MD5, saves the revision, builds
 * thumbnails and returns a search index. insertSyncEntryForFile records a revision from the
 * client-reported size without reading any content.
 */
package com.zallavia.rf.delegate.impl;

import com.zallavia.bluvault.sync.element.SyncFileElement;
import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.util.DiskSpaceHelper;
import com.zallavia.paracloud.util.PathConversionHelper;
import com.zallavia.paracloud.util.PathGenerator;
import com.zallavia.paracloud.util.ThumbnailHelper;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.ExternalStorageBackupFileDao;
import com.zallavia.pcbd.dao.MiniCloudDao;
import com.zallavia.pcbd.dao.SyncBackUpImageDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.BackupFile;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.SearchIndex;
import com.zallavia.pcbd.domain.User;
import com.zallavia.rf.delegate.UploadService;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.service.ResourceFunnelDatabaseReadAndWriteService;
import com.zallavia.rf.service.SearchService;
import com.zallavia.rf.to.UploadStatusAndIndexTO;
import com.zallavia.rf.util.ObjectConversionHelper;
import com.zallavia.rf.util.ResourceFileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This implementation of UploadService, It call the required methods to upload a
 * file to the ParaCloud and Storing the meta data into the ZallaVia Database
 */
public class UploadServiceImpl implements UploadService {
    /**
     * Shared by every method: trace and debug for progress, error for failures that the two entry
     * points log and then rethrow.
     */
    private Logger logger = LogManager.getLogger(UploadServiceImpl.class);

    /**
     * Database layer used to look up BackUpImage and ConsolidatedImage records by path and name
     * and to save file revisions; the sync path also uses it for the ancestor timestamp walk.
     */
    @Autowired
    private ResourceFunnelDatabaseReadAndWriteService resourceFunnelDatabaseReadAndWriteService;

    @Autowired
    private SearchService searchService;

    @Autowired
    private DeviceDao deviceDao;

    /**
     * Backs only the two pass-through methods saveSyncFileInfo and getSyncFile.
     */
    @Autowired
    private ExternalStorageBackupFileDao externalStorageBackupFileDao;

    /**
     * In uploadFile, miniCloudDao and userDao decide the owner scope: a mini cloud when the id is
     * not "0", otherwise the device's user.
     */
    @Autowired
    private MiniCloudDao miniCloudDao;

    @Autowired
    private UserDao userDao;

    /**
     * Reads and writes BackUpImage folder records, both when a folder is created and during the
     * ancestor timestamp walk.
     */
    @Autowired
    private SyncBackUpImageDAO syncBackUpImageDAO;

    /**
     * Prefix of every rethrown message; the wrapped exception's toString is appended right after
     * it with no separator.
     */
    private static final String EXCEPTION_IN_UPLOADIMPL = "Exception occured in uploadImpl";

    /**
     * @see com.zallavia.rf.delegate.UploadService#uploadFile(int,
     *      java.lang.String, com.zallavia.pcbd.domain.Cloud,
     *      java.io.InputStream, com.zallavia.paracloud.element.FileElement,
     *      long, java.lang.String, com.zallavia.pcbd.domain.Device)
     */
    @Override
    public UploadStatusAndIndexTO uploadFile(int cloudId, String cloudName,
            Cloud cloud, InputStream inputStream, FileElement fileElement,
            long cloudSizeAllowedInBytes, String miniCloudId, Device device)
            throws ResourceFunnelException {
        logger.trace("Uploading file ");
        String fileName = null;
        String ostype = null;
        String convertedPath = null;
        ConsolidatedImage consolidatedImageOldRecord = null;
        BackUpImage backUpImageExistingRecord = null;
        // On the unchanged path this object goes back with a null search index and a null conflict
        // name, which tells the caller nothing was stored.
        UploadStatusAndIndexTO uploadStatusAndIndexTO = new UploadStatusAndIndexTO();
        MiniCloud miniCloud = null;
        User user = null;
        String userNameTemp = "";
        try {

            ostype = device.getOsType();

            // The comparison is exact and case-sensitive, so "android" or any other value gets the
            // non-Android path conversion.
            boolean isAndroidDevice = ostype.equals("Android");

            // Converting the file path to a server compatible one
            convertedPath = PathConversionHelper.getServerCompatiblePath(
                    fileElement.getFileCompletePath(), isAndroidDevice);

            // The element is changed in place, so every later lookup, save and timestamp walk in
            // this call sees the server form of the path rather than the device form.
            fileElement.setFileCompletePath(convertedPath);

            fileName = fileElement.getFileName();

            /*
             * Checking is there enough space available to upload the file
             */
            if (!DiskSpaceHelper.isEnoughSpaceAvailable(cloudName,
                    Long.valueOf(fileElement.getSize()),
                    cloudSizeAllowedInBytes)) {
                // The outer ResourceFunnelException catch copies getResponseCode, so this 507
                // reaches the caller unchanged, only with the prefixed message.
                throw new ResourceFunnelException(
                        "Enough space not avaiable",
                        507);
            }

            // Load the mini cloud, or the user when no mini cloud is given
            if (!miniCloudId.equalsIgnoreCase("0")) {
                // Any id other than "0" is parsed as a BSON ObjectId, whose constructor throws
                // IllegalArgumentException for a string that is not valid hex; the generic catch
                // below turns that into a 500.
                miniCloud = miniCloudDao.getMiniCloudByID(cloudId, cloudName,
                        new ObjectId(miniCloudId));
            } else {
                user = userDao.getUserByName(cloudId, device.getUserName());
                // userNameTemp is set only in this branch, so with a mini cloud the backup-image
                // lookup and the timestamp walk receive its empty initial value along with the
                // loaded MiniCloud.
                userNameTemp = device.getUserName();
            }

            // This lookup runs for files too, but its result decides only the folder branch; for
            // files it is read and then left unused.
            backUpImageExistingRecord = readFromBackUpImageDb(cloudId,
                    userNameTemp, cloudName, fileElement, user, miniCloud);

            // A file is looked up in its ConsolidatedImage records, as insertSyncEntryForFile does,
            // so a changed file gets a new revision on its one record.
            if (!fileElement.isFolder()) {
                consolidatedImageOldRecord = readFromConsolidatedImageDb(
                        cloud.getCloudId(), device.getUserName(), cloudName,
                        fileElement);
            }

            // A record that exists but has isPresent false counts as absent, so the status becomes
            // ADDED, yet that same object is still passed on and reused rather than replaced.
            boolean lastRecordPresent = fileElement.isFolder() ? (backUpImageExistingRecord != null)
                    && (backUpImageExistingRecord.isPresent())
                    : isRecordPresent(consolidatedImageOldRecord);

            boolean noChange = false;
            if (lastRecordPresent) {
                // Despite the method name, true here means unchanged: two folders always match,
                // and for files the stored and reported checksums must be equal.
                noChange = fileElement.isFolder() ? checkIfRevisionHasBeenModified(fileElement,
                        backUpImageExistingRecord)
                        : checkIfRevisionHasBeenModified(fileElement,
                                consolidatedImageOldRecord);
            }

            // When a present record is unchanged, nothing is saved and no timestamps move; the
            // finally block still closes the stream even though it was never read.
            if (lastRecordPresent && noChange) {

                uploadStatusAndIndexTO.setSearchIndex(null);
                uploadStatusAndIndexTO.setConflictFileName(null);

                return uploadStatusAndIndexTO;

            } else {

                String newStatus = null;
                if (lastRecordPresent) {
                    newStatus = PCHelperConstant.REVISION_STATUS.MODIFIED.toString();
                } else {
                    newStatus = PCHelperConstant.REVISION_STATUS.ADDED.toString();
                }

                // This runs before the folder save or the file transfer, so the ancestor
                // timestamps are already updated if a later step in the call throws.
                updateModifiedTimeStamp(cloudId, userNameTemp, cloudName,
                        fileElement.getFileCompletePath(),
                        System.currentTimeMillis(), user, miniCloud);

                if (fileElement.isFolder()) {
                    // The folder branch never reads the input stream, and the device UUID goes in
                    // as regId on a newly built record.
                    SearchIndex searchIndex = createFolder(cloud.getCloudId(),
                            cloudName, device.getUserName(),
                            backUpImageExistingRecord, fileElement,
                            device.getDeviceUUID(), newStatus, user, miniCloud);

                    uploadStatusAndIndexTO.setSearchIndex(searchIndex);
                    uploadStatusAndIndexTO.setConflictFileName(null);
                    return uploadStatusAndIndexTO;
                } else {
                    // Reuses the file's record when one was found, or builds a new ConsolidatedImage.
                    return uploadFileToCloud(cloud, cloudName, inputStream,
                            fileElement, device, fileName, newStatus,
                            consolidatedImageOldRecord);
                }

            }

        } catch (ResourceFunnelException e) {
            // A ResourceFunnelException thrown anywhere above, including the 507 and the temp-file
            // errors, is wrapped again with the same response code.
            logger.error("@ResourceFunnelException@", e);
            throw new ResourceFunnelException(EXCEPTION_IN_UPLOADIMPL + e,
                    e.getResponseCode());

        } catch (Exception e) {
            // Any other failure, such as a null OS type, a bad ObjectId or
            // NoSuchAlgorithmException, becomes a 500 with the prefixed message.
            logger.error("@Exception@", e);
            throw new ResourceFunnelException(EXCEPTION_IN_UPLOADIMPL + e,
                    500);
        } finally {
            // The close covers the early return and the folder branch, which never touch the
            // stream; after a file transfer, try-with-resources has already closed it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // A failed close is only logged at debug level, so it cannot replace the
                    // result or the exception already leaving the method.
                    logger.debug("IOException ", e);
                }
            }
        }

    }

    /**
     * Walks up the parent folders of the given path and updates the last
     * server modified time of each present folder record.
     */
    private void updateModifiedTimeStamp(int cloudId, String userName,
            String cloudName, String tempPath, long time, User user,
            MiniCloud miniCloud) {
        String fPath;
        int fileNameLength;
        String fName;
        String path = tempPath;
        // Trace with the complete path "/a/b": it splits to ["", "a", "b"], so folder "b" is
        // looked up under "/a" and path becomes "/a". Then folder "a" is looked up under "", and
        // path becomes "", which ends the loop.
        while (!path.isEmpty() && path != "") {
            String[] params = path.split("/");
            // A path with no slash gives one element, and "/" gives an empty array, so neither one
            // is walked.
            if (params.length <= 1) {
                break;
            }
            fName = params[params.length - 1];
            fileNameLength = fName.length();
            // Drops the last segment and the slash before it; for "/a/b" with fName "b", the
            // length is 4 - 2, which keeps "/a".
            fPath = path.substring(0, path.length() - (fileNameLength + 1));

            BackUpImage iFile = syncBackUpImageDAO
                    .getBackUpImageDBRecordByDevicePath(cloudId, userName,
                            cloudName, fPath, fName, user, miniCloud);
            // The walk stops at the first ancestor that is missing, is not a folder or is marked
            // absent, so folders above that gap keep their old timestamps.
            if (iFile != null && iFile.isFolder() && iFile.isPresent()) {
                iFile.setLastServerModifiedTime(time);
                syncBackUpImageDAO.saveToBackUpImageDB(cloudId, cloudName,
                        iFile, user, miniCloud);
                path = fPath;
            } else {
                break;
            }
        }
    }

    @Override
    public void saveSyncFileInfo(int cloudId, String cloudName,
            String userName, BackupFile backupFile) {
        // Pure delegation; the backup-file info is saved exactly as the caller passed it.
        externalStorageBackupFileDao.saveSyncFileInfo(cloudId, cloudName,
                userName, backupFile);
    }

    @Override
    public BackupFile getSyncFile(int cloudId, String cloudName,
            String userName, String id) {
        // Pure delegation; the DAO's result, including a null for an unknown id, is returned
        // unchanged.
        return externalStorageBackupFileDao.getSyncFile(cloudId, cloudName,
                userName, id);
    }

    /**
     * @see com.zallavia.rf.delegate.UploadService#insertSyncEntryForFile(int,
     *      java.lang.String, com.zallavia.pcbd.domain.Cloud,
     *      com.zallavia.bluvault.sync.element.SyncFileElement, long, int,
     *      java.lang.String)
     */
    @Override
    public String insertSyncEntryForFile(int cloudId, String cloudName,
            Cloud cloud, SyncFileElement fileElement,
            long cloudSizeAllowedInBytes, int miniCloudId, String deviceUUID)
            throws ResourceFunnelException {
        logger.debug("Uploading file ............. " + deviceUUID);
        String fileName = null;
        String convertedPath = null;
        ConsolidatedImage consolidatedImageOldRecord = null;
        String newStatus = "";
        try {
            // find out device
            Device device = deviceDao.getDeviceInfoByUUID(cloudId, cloudName,
                    deviceUUID);
            // Here the device is resolved from its UUID alone; an unknown UUID or a missing OS
            // type fails in the generic catch and becomes a 500.
            String osType = device.getOsType();

            boolean isAndroidDevice = osType.equals("Android");

            // Converting the file path to a server compatible one
            convertedPath = PathConversionHelper.getServerCompatiblePath(
                    fileElement.getFileCompletePath(), isAndroidDevice);

            // Same in-place conversion as in uploadFile, so the record lookup and the save below
            // use the server path.
            fileElement.setFileCompletePath(convertedPath);

            fileName = fileElement.getFileName();

            /*
             * Checking is there enough space available to upload the file
             */
            logger.debug(" FILE SIZE IN PARACLOUD .... "
                    + fileElement.getSize());
            // The size reported by the client is checked against the limit before any record is
            // read; the 507 is preserved by the ResourceFunnelException catch.
            if (!DiskSpaceHelper.isEnoughSpaceAvailable(cloudName,
                    Long.valueOf(fileElement.getSize()),
                    cloudSizeAllowedInBytes)) {
                throw new ResourceFunnelException(
                        "Enough space not avaiable",
                        507);
            }

            logger.debug(" SDASDASD ASAA readFromConsolidatedImageDb "
                    + consolidatedImageOldRecord);

            // Unlike uploadFile, there is no mini-cloud scope here: the lookup uses only the Cloud
            // object's id and the device's user name.
            consolidatedImageOldRecord = readFromConsolidatedImageDb(
                    cloud.getCloudId(), device.getUserName(), cloudName,
                    fileElement);
            /*
             * Check the DB and see whether the file of the given both file name
             * and path is present in the database.
             */
            boolean lastRecordPresent = isRecordPresent(consolidatedImageOldRecord);

            boolean noChange = false;
            if (lastRecordPresent) {
                noChange = checkIfRevisionHasBeenModified(fileElement,
                        consolidatedImageOldRecord);
            }

            // Unlike uploadFile, an unchanged present record does not end the call; newStatus
            // keeps its initial value and the flow still goes on to the timestamp update and the
            // save.
            if (lastRecordPresent && noChange) {
                logger.debug(" File already exists no change in file ....");
            } else {
                if (lastRecordPresent) {
                    newStatus = PCHelperConstant.REVISION_STATUS.MODIFIED.toString();
                } else {
                    newStatus = PCHelperConstant.REVISION_STATUS.ADDED.toString();
                }
            }
            logger.debug(newStatus + " before  updateModifiedTimeStamp "
                    + lastRecordPresent);
            // This uses the database service's timestamp update rather than the private walk in
            // this class, and passes no User or MiniCloud.
            resourceFunnelDatabaseReadAndWriteService.updateModifiedTimeStamp(
                    cloudId, device.getUserName(), cloudName,
                    fileElement.getFileCompletePath(),
                    System.currentTimeMillis());
            logger.debug(" after  updateModifiedTimeStamp  "
                    + lastRecordPresent);
            // The sync path returns only the string produced by the sync save call, not a search
            // index.
            return uploadFileToCloudForSync(cloud, cloudName, fileElement,
                    device, fileName, newStatus, consolidatedImageOldRecord);
        } catch (ResourceFunnelException e) {
            // The same wrapping as in uploadFile: the response code of a ResourceFunnelException,
            // such as 507, is kept.
            logger.error("@ResourceFunnelException@", e);
            throw new ResourceFunnelException(EXCEPTION_IN_UPLOADIMPL + e,
                    e.getResponseCode());

        } catch (Exception e) {
            // Any other failure, including a client size that parseLong cannot read, surfaces as a
            // 500.
            logger.error("@Exception@", e);
            throw new ResourceFunnelException(EXCEPTION_IN_UPLOADIMPL + e,
                    500);
        }

    }

    /**
     * Returns true if record is already present in consolidated image
     * 
     * @param consolidatedImage
     * @return true if the record exists and is present
     */
    private boolean isRecordPresent(ConsolidatedImage consolidatedImage) {
        // Null-safe: a missing record and a record marked absent both give false.
        if ((consolidatedImage != null) && (consolidatedImage.isPresent())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the record has not changed
     * 
     * @param fileElement
     * @param backUpImage
     * @return true if both are folders or the checksums match
     */
    private boolean checkIfRevisionHasBeenModified(FileElement fileElement,
            BackUpImage backUpImage) {
        // The folder pair short-circuits before the checksums are compared, so an existing present
        // folder record always counts as unchanged and ends uploadFile early.
        if (backUpImage.isFolder() && fileElement.isFolder()) {
            return true;
        } else if (backUpImage.getMd5Checksum().equals(
                fileElement.getMd5checksum())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the record has not changed
     * 
     * @param fileElement
     * @param consolidatedImage
     * @return true if both are folders or the checksums match
     */
    private boolean checkIfRevisionHasBeenModified(FileElement fileElement,
            ConsolidatedImage consolidatedImage) {
        // Same rule for ConsolidatedImage: the stored MD5 is compared with equals, so the
        // comparison is case-sensitive.
        if (consolidatedImage.isFolder() && fileElement.isFolder()) {
            return true;
        } else if (consolidatedImage.getMD5().equals(
                fileElement.getMd5checksum())) {
            return true;
        }
        return false;
    }

    private boolean checkIfRevisionHasBeenModified(SyncFileElement fileElement,
            ConsolidatedImage consolidatedImage) {
        // Overload for SyncFileElement; it keeps the same two rules, folder pair first and then
        // checksum equality.
        if (consolidatedImage.isFolder() && fileElement.isFolder()) {
            return true;
        } else if (consolidatedImage.getMD5().equals(
                fileElement.getMd5checksum())) {
            return true;
        }
        return false;
    }

    private SearchIndex createFolder(int cloudId, String cloudName,
            String userName, BackUpImage backUpImageExistingRecord,
            FileElement fileElement, String regId, String status, User user,
            MiniCloud miniCloud) {

        // An existing record is reused even when it was marked absent, which keeps its identity in
        // the BackUpImage store.
        BackUpImage backUpImageTemp = backUpImageExistingRecord;

        if (backUpImageTemp == null) {
            backUpImageTemp = new BackUpImage();
            // Only a brand-new record is filled from the element; this conversion also trims one
            // trailing slash from the element's own path.
            convertToSyncBackUpImage(fileElement, backUpImageTemp, regId);
        }

        // Every record saved here is marked present and synced and given the new status, so a
        // previously absent folder record is revived instead of duplicated.
        backUpImageTemp.setPresent(true);
        backUpImageTemp.setStatus(status);
        // The storage path is derived from the record's checksum; for a new folder with no
        // checksum that value is the literal text "null" set during conversion.
        backUpImageTemp.setfSPath(PathGenerator.getFsPath(backUpImageTemp
                .getMd5Checksum()));
        backUpImageTemp.setSync(true);
        backUpImageTemp.setUserName(userName);
        syncBackUpImageDAO.saveToBackUpImageDB(cloudId, cloudName,
                backUpImageTemp, user, miniCloud);
        // The index is built from the record just handed to the save, with the backup image's id
        // filling the consolidated-image id field.
        return formSearchIndexForBackUpImage(cloudId, cloudName,
                backUpImageTemp);

    }

    private BackUpImage readFromBackUpImageDb(int cloudId, String userName,
            String cloudName, FileElement fileElement, User user,
            MiniCloud miniCloud) {
        // Looks the item up by converted path plus name, within the scope of the user or the mini
        // cloud passed in.
        return resourceFunnelDatabaseReadAndWriteService
                .readFromDBUsingPathAndFileName(cloudId, cloudName, userName,
                        fileElement.getFileCompletePath(),
                        fileElement.getFileName(), user, miniCloud);
    }

    private ConsolidatedImage readFromConsolidatedImageDb(int cloudId,
            String userName, String cloudName, FileElement fileElement) {
        // The ConsolidatedImage lookup is keyed by user name, path and name only, with no
        // mini-cloud argument.
        return resourceFunnelDatabaseReadAndWriteService
                .readFromAccordingToPathDatabase(cloudId, userName, cloudName,
                        fileElement.getFileCompletePath(),
                        fileElement.getFileName());
    }

    private ConsolidatedImage readFromConsolidatedImageDb(int cloudId,
            String userName, String cloudName, SyncFileElement fileElement) {
        // Same lookup for the SyncFileElement type, so the sync and upload paths find the same
        // record for the same path and name.
        return resourceFunnelDatabaseReadAndWriteService
                .readFromAccordingToPathDatabase(cloudId, userName, cloudName,
                        fileElement.getFileCompletePath(),
                        fileElement.getFileName());
    }

    private UploadStatusAndIndexTO uploadFileToCloud(Cloud cloud,
            String cloudName, InputStream inputStream, FileElement fileElement,
            Device device, String fileName, String newStatus,
            ConsolidatedImage consolidatedImage) throws IOException,
            NoSuchAlgorithmException {

        ConsolidatedImage consolidatedImageTemp = consolidatedImage;
        // Each device has its own temp folder; the file name is checked by resolveIntermediateFile
        // before anything is deleted or written there.
        String intermediateUploadFolder = device.getDeviceTempPath();
        File intermediateFile = resolveIntermediateFile(
                intermediateUploadFolder, fileName);
        /*
         * Transfering the file onto the temp directory of cloud to check the
         * MD5.
         */
        readFileItemAndUploadToTempPath(cloud.getCloudId(), cloudName, fileName,
                intermediateUploadFolder, intermediateFile,
                fileElement.getMd5checksum(), inputStream,
                device.getDeviceUUID());

        // filesize is different in mobile app and paracloud so we are fetching
        // from intermediateFile file
        long fileSizeinBytes = intermediateFile.length();

        // The byte count measured on disk is rounded up to whole kilobytes: 1500 bytes gives 1.46,
        // so 2; exactly 1024 gives 1; an empty file gives 0.
        long filesizeInKB = (long) Math.ceil(fileSizeinBytes / 1024.0);

        // The element now carries kilobytes, so the converted record stores the size in KB, while
        // the exact byte count goes to the save call separately.
        fileElement.setSize(String.valueOf(filesizeInKB));

        /*
         * Convert the fileElement into consolidated image and store it in DB
         */
        if (consolidatedImageTemp == null) {
            // A new record is built only when no record was found; a found one is updated in place
            // and keeps its id, so a changed file gets a new revision on the same record.
            consolidatedImageTemp = new ConsolidatedImage();
        }
        // The user name is set here because the conversion below does not touch it.
        consolidatedImageTemp.setUserName(device.getUserName());
        convertToConsolidatedImage(fileElement, device.getDeviceUUID(),
                consolidatedImageTemp);

        FileRevision fileRevision = new FileRevision();

        // The storage path comes from the checksum that was just copied from the element, which
        // the transfer has already confirmed equals the digest of the received bytes.
        String fsPath = PathGenerator
                .getFsPath(consolidatedImageTemp.getMD5());

        // The revision is built after the conversion, so it carries the new checksum, the path,
        // the size in KB and the ADDED or MODIFIED status.
        ObjectConversionHelper.convertToFileRevision(consolidatedImageTemp,
                device.getDeviceUUID(), fileRevision, fsPath, newStatus,
                device.getUserName());

        /*
         * Saving the file revision to the DB
         */

        String conflictedFile = resourceFunnelDatabaseReadAndWriteService
                .saveFileRevisionToDatabase(cloud.getCloudId(),
                        device.getUserName(), cloudName, cloud, fileRevision,
                        intermediateFile, device.getDeviceUUID(), fsPath,
                        fileSizeinBytes, consolidatedImageTemp);

        /*
         * Creating thumb nails
         */
        ThumbnailHelper.createThumbnails(
                cloudName,
                PCHelperConstant
                        .getPropertyFileValueZallaviaFolderBasePath(cloudName)
                        + "ZallaVia"
                        + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fsPath,
                "ZallaVia"
                        + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fsPath,
                FilenameUtils.getExtension(consolidatedImageTemp.getFileName()));

        // Because the record holds a double, the index shows the size as text such as "2.0" for a
        // 1500-byte file.
        SearchIndex index = formSearchIndex(cloud.getCloudId(), cloudName,
                consolidatedImageTemp, fsPath);

        // A fresh object is returned whose conflict name is whatever the revision save reported.
        UploadStatusAndIndexTO uploadStatusAndIndexTO = new UploadStatusAndIndexTO();
        uploadStatusAndIndexTO.setConflictFileName(conflictedFile);
        uploadStatusAndIndexTO.setSearchIndex(index);

        return uploadStatusAndIndexTO;
    }

    private String uploadFileToCloudForSync(Cloud cloud, String cloudName,
            SyncFileElement fileElement, Device device, String fileName,
            String newStatus, ConsolidatedImage consolidatedImage)
            throws IOException, NoSuchAlgorithmException {

        ConsolidatedImage consolidatedImageTemp = consolidatedImage;
        String intermediateUploadFolder = device.getDeviceTempPath();
        // The name is resolved only so that bad names are rejected with 400; this path writes
        // nothing to that file before passing it to the save.
        File intermediateFile = resolveIntermediateFile(
                intermediateUploadFolder, fileName);
        // the size reported by the client is in bytes
        long fileSizeinBytes = Long.parseLong(fileElement.getSize());

        // The client's byte count is rounded up the same way as in uploadFile: 2048 gives 2 and
        // 2049 gives 3.
        long filesizeInKB = (long) Math.ceil(fileSizeinBytes / 1024.0);

        // After this line the element's size is in KB, which the conversion below parses into the
        // record.
        fileElement.setSize(String.valueOf(filesizeInKB));

        /*
         * Convert the fileElement into consolidated image and store it in DB
         */
        if (consolidatedImageTemp == null) {
            // As in uploadFile, a record that was found is reused so that the revision attaches to
            // it.
            consolidatedImageTemp = new ConsolidatedImage();
        }
        consolidatedImageTemp.setUserName(device.getUserName());
                // Fills the record from the sync element; crawl start is taken from server time,
                // not from the element.
                convertToConsolidatedImageForSync(fileElement,
                        device.getDeviceUUID(), consolidatedImageTemp);

        FileRevision fileRevision = new FileRevision();

        String fsPath = PathGenerator
                .getFsPath(consolidatedImageTemp.getMD5());

        // The same revision building as the upload path, with an empty status when the file was
        // unchanged.
        ObjectConversionHelper.convertToFileRevision(consolidatedImageTemp,
                device.getDeviceUUID(), fileRevision, fsPath, newStatus,
                device.getUserName());

        /*
         * Saving the file revision to the DB
         */

        return resourceFunnelDatabaseReadAndWriteService
                .saveFileRevisionToDatabaseForSync(cloud.getCloudId(),
                        device.getUserName(), cloudName, cloud, fileRevision,
                        intermediateFile, device.getDeviceUUID(), fsPath,
                        fileSizeinBytes, consolidatedImageTemp);

    }

    /**
     * <p>
     * This method reads the input stream and creates a temp file. It also
     * verifies the MD5 checksum of the file. If the MD5 checksum does not
     * match then this method errors back saying it was not successfully
     * uploaded.
     * </p>
     *
     * @param cloudId
     *            id of the cloud
     * @param fileName
     *            name of the file
     * @param intermediateUploadCompleteFolderPath
     *            intermediate location for uploading
     * @param intermediateFile
     *            temp file for storing the uploading file
     * @param md5checksum
     *            md5 checksum to verify the uploaded file
     * @param inputStream
     *            input stream to read
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    private void readFileItemAndUploadToTempPath(int cloudId, String cloudName,
            String fileName, String intermediateUploadCompleteFolderPath,
            File intermediateFile, String md5checksum,
            InputStream inputStream, String deviceUUID) throws IOException,
            NoSuchAlgorithmException {
        // The folder path is the device's temp path exactly as configured, with no separator
        // appended.
        File intermediateFolder = new File(
                intermediateUploadCompleteFolderPath);

        if (intermediateFolder.exists()) {
            // Only files are removed and subdirectories stay, so leftovers from an earlier upload
            // by this device are cleared before the new write.
            ResourceFileHelper
                    .deleteAllChildFilesExcludingDirectories(intermediateFolder);
        } else {
            // mkdirs returns false when the folder cannot be created, which stops the upload with
            // a 500 before the stream is read.
            if (!intermediateFolder.mkdirs()) {
                throw new ResourceFunnelException("Upload Folder Not Created",
                        500);
            }
        }

        // The copy needs the folder to exist; without it, FileOutputStream would throw
        // FileNotFoundException, which the catch there turns into a 500.
        tranferFileFromStream(inputStream, intermediateFile, md5checksum);

    }

    private File resolveIntermediateFile(String intermediateUploadFolder,
            String fileName) throws IOException {
        // The base is made canonical so that symbolic links and "." or ".." segments in the
        // configured temp path are resolved before the comparison.
        File baseFolder = new File(intermediateUploadFolder
                + GeneralHelperConstant.CLOUD_PATH_SEPARATOR).getCanonicalFile();
        File intermediateFile = new File(intermediateUploadFolder
                + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileName);
        File canonicalFile = intermediateFile.getCanonicalFile();
        // Path.startsWith compares whole name elements: "../x" resolves above the base and is
        // rejected, "" or "." resolves to the base itself and is rejected, and "/tmp/dev2/f" does
        // not start with "/tmp/dev"; each case throws 400.
        if (canonicalFile.equals(baseFolder)
                || !canonicalFile.toPath().startsWith(baseFolder.toPath())) {
            throw new ResourceFunnelException("Invalid file name", 400);
        }
        // The non-canonical file is returned, but only after its canonical form has been shown to
        // lie under the base folder.
        return intermediateFile;
    }

    private void tranferFileFromStream(InputStream inputStream,
            File intermediateFile, String md5Checksum)
            throws NoSuchAlgorithmException, IOException {
        // Data is read in 4096-byte chunks, so a 10000-byte upload takes reads of 4096, 4096 and
        // 1808 bytes.
        byte[] buffer = new byte[4096];

        // get a message digest object using the MD5 algorithm for checksum
        MessageDigest md = MessageDigest
                .getInstance("MD5");

        /*
         * Reading the inputStream from the request and copying it into the
         * intermediateFile and updating the MessageDigest object at the same
         * time.
         */
        try (InputStream inputStreamTemp = inputStream;
                FileOutputStream outstream = new FileOutputStream(
                        intermediateFile);) {
            intermediateFile.createNewFile();
            int buff = -1;
            // Each read count is used both for the write and for the digest update, so the
            // checksum covers exactly the bytes written, even for a short last chunk.
            while ((buff = inputStreamTemp.read(buffer)) != -1) {
                outstream.write(buffer, 0, buff);
                md.update(buffer, 0, buff);
            }
        } catch (FileNotFoundException e) {
            // This branch is reached when the temp file cannot be opened for writing; the file is
            // deleted and a 500 is thrown.
            logger.debug("Exception", e);
            intermediateFile.delete();
            throw new ResourceFunnelException(
                    "IO Exception while creating tempFile"
                            + e,
                    500);
        } catch (IOException e) {
            // A read or write failure during the transfer deletes the partly written file before
            // the 500 is thrown.
            logger.debug("Exception", e);
            intermediateFile.delete();
            throw new ResourceFunnelException(
                    "IO Exception while transfering from client"
                            + e,
                    500);
        }

        // Verifying whether the uploaded file is not corrupted
        String uploadedFileMd5Checksum = new String(Hex.encodeHex(md.digest()));
        // Commons Codec's encodeHex yields lowercase hex and equals is case-sensitive, so an
        // uppercase or null expected checksum counts as a mismatch; the file is deleted and a 500
        // is thrown.
        if (!uploadedFileMd5Checksum.equals(md5Checksum)) {
            intermediateFile.delete();
            throw new ResourceFunnelException(
                    "File Upload Not Successful,due to MD5 mismatch",
                    500);
        }

    }

    protected SearchIndex formSearchIndex(int cloudId, String cloudName,
            ConsolidatedImage consolidatedImage, String fsPath) {
        SearchIndex searchIndex = new SearchIndex();

        searchIndex.setCloudId(cloudId);

        // Setting the consolidated Image ID into the search
        searchIndex.setConsolidatedImageId(consolidatedImage.getId());

        // The index mirrors the record's present flag, which conversion copied from the element's
        // exists value.
        searchIndex.setPresent(consolidatedImage.isPresent());

        searchIndex.setCloudName(cloudName);

        // The device path of the record serves as the folder URL of the index entry.
        searchIndex.setAbstractFolderUrl(consolidatedImage.getDevicePath());

        searchIndex.setFileName(consolidatedImage.getFileName());

        searchIndex.setFolder(consolidatedImage.isFolder());

        // The size is the record's double value in KB rendered as text, for example "2.0".
        searchIndex.setSize(String.valueOf(consolidatedImage.getSize()));

        // The modified time is the client's timestamp in the string form stored during conversion.
        searchIndex.setLastModifiedTime(consolidatedImage.getModifiedTime());

        // The storage path is passed in by the caller rather than read from the record.
        searchIndex.setFsPath(fsPath);

        searchIndex.setMiniCloud(consolidatedImage.isMiniCloud());

        return searchIndex;
    }

    protected SearchIndex formSearchIndexForBackUpImage(int cloudId,
            String cloudName, BackUpImage backUpImage) {

        SearchIndex searchIndex = new SearchIndex();

        searchIndex.setCloudId(cloudId);

        // Setting the backup image ID into the search
        searchIndex.setConsolidatedImageId(backUpImage.getId());

        // The present flag comes from createFolder, which always sets it to true before this runs.
        searchIndex.setPresent(backUpImage.isPresent());

        searchIndex.setCloudName(cloudName);

        searchIndex.setAbstractFolderUrl(backUpImage.getDevicePath());

        searchIndex.setFileName(backUpImage.getFileName());

        searchIndex.setFolder(backUpImage.isFolder());

        // BackUpImage stores a long here, so a size prints without a decimal point, for example
        // "2".
        searchIndex.setSize(String.valueOf(backUpImage.getSize()));

        // The last server modified time is stored in milliseconds and rendered as its decimal
        // string.
        searchIndex.setLastModifiedTime(String.valueOf(backUpImage
                .getLastServerModifiedTime()));

        // For folders, the storage path is the one createFolder stored on the record.
        searchIndex.setFsPath(backUpImage.getfSPath());

        searchIndex.setMiniCloud(backUpImage.isMiniCloud());

        return searchIndex;
    }

    /**
     * <p>
     * This method converts the fileElement into Consolidated image to store in
     * the DB
     * </p>
     *
     * @param fileElement
     * @param regID
     * @param conso
     */
    private void convertToConsolidatedImage(FileElement fileElement,
            String regID, ConsolidatedImage conso) {

        // The path and name are copied as they are, so the record matches later lookups made with
        // the converted path.
        conso.setDevicePath(fileElement.getFileCompletePath());
        conso.setFileName(fileElement.getFileName());

        long modifiedTimeStampDate = fileElement.getLastModifiedTimestamp();
        long timeMilliSec = System.currentTimeMillis();

        // Crawl start is always server time on this path, unlike convertToSyncBackUpImage, which
        // takes it from the element.
        conso.setCrawlStartTimestamp(timeMilliSec);

        conso.setFolder(fileElement.isFolder());
        // The present flag follows the element's exists flag, so an element reported as absent
        // produces a record marked absent.
        conso.setPresent(fileElement.isExists());
        conso.setMD5(fileElement.getMd5checksum());
        conso.setMetaData(fileElement.getMetaData());
        conso.setRegID(regID);

        // The client timestamp is stored as its decimal string with no fallback, so zero or a
        // negative value is kept as it is.
        conso.setModifiedTime(String.valueOf(modifiedTimeStampDate));
        try {
            // A null or empty size is skipped; a parse failure is only logged, so a reused record
            // keeps its previous size.
            if (fileElement.getSize() != null && !"".equals(fileElement.getSize())) {
                conso.setSize(Double.parseDouble(fileElement.getSize()));
            }
        } catch (NumberFormatException e) {
            logger.debug("Exception", e);
        } catch (Exception e) {
            logger.trace("" + e);
            logger.debug("Exception", e);
        }
    }

    private void convertToSyncBackUpImage(FileElement fileElement,
            BackUpImage backUpImage, String deviceUUID) {

        String parentFilePathTemp = fileElement.getFileCompletePath();
        String devicePath = fileElement.getFileCompletePath();
        // One trailing slash is removed: "/a/b/" becomes "/a/b", while "/a/b" is left unchanged.
        if (parentFilePathTemp.endsWith("/")) {
            int lastIndex = parentFilePathTemp.lastIndexOf('/');
            devicePath = parentFilePathTemp.substring(0, lastIndex);
        }

        // This changes the caller's element, so the trimmed path is the one the folder record and
        // the later index use.
        fileElement.setFileCompletePath(devicePath);

        backUpImage.setDevicePath(fileElement.getFileCompletePath());
        backUpImage.setFileName(fileElement.getFileName());
        logger.debug(fileElement.getFileCompletePath() + "....convertToBackUpImage...."
                + fileElement.getFileName());
        long modifiedTimeStampDate = fileElement.getLastModifiedTimestamp();
        long timeMilliSec = System.currentTimeMillis();

        // Crawl start here comes from the element's own crawl timestamp, not from server time.
        backUpImage.setCrawlStartTimestamp(fileElement.getCrawlTimestamp());
        backUpImage.setFolder(fileElement.isFolder());
        backUpImage.setPresent(fileElement.isExists());
        // A null or empty checksum is stored as the text "null", which createFolder then uses to
        // derive the storage path.
        if (fileElement.getMd5checksum() == null) {
            backUpImage.setMd5Checksum("null");
        } else if ("".equals(fileElement.getMd5checksum())) {
            backUpImage.setMd5Checksum("null");
        } else {
            backUpImage.setMd5Checksum(fileElement.getMd5checksum());
        }

        backUpImage.setDeviceUUID(deviceUUID);
        // In case the modified time stamp come out to be -ve
        // then set the current time stamp as the last server modified time
        if (modifiedTimeStampDate <= 0) {
            // A client timestamp of zero or less, such as 0, is replaced by the current server
            // time, so the record always has a positive modified time.
            backUpImage.setLastServerModifiedTime(timeMilliSec);
        } else {
            backUpImage.setLastServerModifiedTime(modifiedTimeStampDate);
        }

        try {
            if (fileElement.getSize() != null && fileElement.getSize() != "") {
                // The size is parsed as a double and then truncated, so "12.7" is stored as 12.
                backUpImage.setSize((long) Double.parseDouble(fileElement
                        .getSize()));
            }
        } catch (NumberFormatException e) {
            // A parse failure is logged at error level and the size is left as it was on the
            // record.
            logger.trace("NUMBER_FORMAT_EXCEPTION" + e);
            logger.error("NUMBER_FORMAT_EXCEPTION" + e.getMessage());
        } catch (Exception e) {
            logger.trace("Exception" + e);
            logger.error("Exception`" + e.getMessage());
        }
    }

    private void convertToConsolidatedImageForSync(SyncFileElement fileElement,
            String regID, ConsolidatedImage conso) {

        // Mirrors convertToConsolidatedImage for the sync element, so both paths produce records
        // that match the same lookups.
        conso.setDevicePath(fileElement.getFileCompletePath());
        conso.setFileName(fileElement.getFileName());

        long modifiedTimeStampDate = fileElement.getLastModifiedTimestamp();
        long timeMilliSec = System.currentTimeMillis();

        // Crawl start is server time, the same as on the upload path.
        conso.setCrawlStartTimestamp(timeMilliSec);

        conso.setFolder(fileElement.isFolder());
        conso.setPresent(fileElement.isExists());
        conso.setMD5(fileElement.getMd5checksum());
        conso.setMetaData(fileElement.getMetaData());
        conso.setRegID(regID);

        conso.setModifiedTime(String.valueOf(modifiedTimeStampDate));
        try {
            if (fileElement.getSize() != null && !"".equals(fileElement.getSize())) {
                // At this point the size is already in KB, as set by uploadFileToCloudForSync, so
                // "2" is stored as 2.0.
                conso.setSize(Double.parseDouble(fileElement.getSize()));
            }
        } catch (NumberFormatException e) {
            logger.debug("Exception", e);
        } catch (Exception e) {
            logger.trace("" + e);
            logger.debug("Exception", e);
        }
    }

}
