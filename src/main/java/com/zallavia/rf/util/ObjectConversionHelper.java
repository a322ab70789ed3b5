/*
 * Copies fields between the persistence domain objects (consolidated images, file revisions,
 * backup images) and the FileElement and BackupElement transfer elements. The list converters
 * build one new element per input item. The convertTo methods fill a target supplied by the caller
 * in place and return nothing, so that target must not be null. Backup image paths are adapted to
 * the device type through PathConversionHelper, while consolidated image paths are copied
 * unchanged.
 */
package com.zallavia.rf.util;

import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.paracloud.element.BackupElement;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.util.PathConversionHelper;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.BackUpImageUQ;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.FileRevision;

import java.util.ArrayList;
import java.util.List;


public final class ObjectConversionHelper {

	private ObjectConversionHelper() {

	}

	public static List<FileElement> convertConsolidatedImageListToFileElementList(
			List<ConsolidatedImage> consolidatedImages) {
		List<FileElement> elements = new ArrayList<>();
		// A null list throws NullPointerException here, unlike the backup image converter, which
		// returns an empty list.
		for (ConsolidatedImage consolidatedImage : consolidatedImages) {
			String path = consolidatedImage.getDevicePath();
			// The modified time is stored as a string. parseLong throws NumberFormatException on a
			// null or non-numeric value, which aborts the whole conversion.
			long time = Long.parseLong(consolidatedImage.getModifiedTime());
			FileElement fileElement = new FileElement();
			fileElement.setFileCompletePath(path);
			fileElement.setLastModifiedTimestamp(time);
			fileElement.setFileName(consolidatedImage.getFileName());
			fileElement.setExists(consolidatedImage.isPresent());
			fileElement.setFolder(consolidatedImage.isFolder());
			fileElement.setMd5checksum(consolidatedImage.getMD5());
			fileElement.setMetaData(consolidatedImage.getMetaData());
			// The size becomes its decimal string, so 2048 becomes "2048".
			fileElement.setSize(String.valueOf(consolidatedImage.getSize()));
			elements.add(fileElement);
		}
		return elements;

	}

	/**
	 * Uses the same field mapping as the consolidated image converter, reading each field through
	 * the revision's consolidated image, and adds a thumbnail path for image and video names.
	 */
	public static List<FileElement> convertFileRevisionListToFileElementList(List<FileRevision> fileRevisions) {
		List<FileElement> elements = new ArrayList<>();
		for (FileRevision fileRevision : fileRevisions) {
			ConsolidatedImage consolidatedImage = fileRevision.getConsolidatedImage();
			String path = consolidatedImage.getDevicePath();
			long time = Long.parseLong(consolidatedImage.getModifiedTime());
			FileElement fileElement = new FileElement();
			fileElement.setFileCompletePath(path);
			fileElement.setLastModifiedTimestamp(time);
			fileElement.setFileName(consolidatedImage.getFileName());
			fileElement.setExists(consolidatedImage.isPresent());
			fileElement.setFolder(consolidatedImage.isFolder());
			fileElement.setMd5checksum(consolidatedImage.getMD5());
			fileElement.setMetaData(consolidatedImage.getMetaData());
			fileElement.setSize(String.valueOf(consolidatedImage.getSize()));
			// Passes the file name, e.g. "photo.jpg", to the thumbnail check, which reads its extension.
			String fileName = consolidatedImage.getFileName();
			// Both checks are case-sensitive, so "photo.JPG" gets no thumbnail path.
			if (FileTypeHelpper.isImageFile(fileName) || FileTypeHelpper.isVideoFile(fileName)) {
				// Thumbnail path is "/t/ZallaVia", the cloud separator, then the revision's storage
				// path.
				fileElement.setThumbnailPath("/t/" + "ZallaVia" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR
						+ fileRevision.getfSPath());
			}
			elements.add(fileElement);
		}
		return elements;

	}

	public static List<FileElement> convertBackUpImageListToFileElementList(List<BackUpImage> filesNotToUpload,
			Boolean isAndroidDevice) {
		List<FileElement> filesNotToUploadFileElements = new ArrayList<>();
		// A null or empty input yields an empty, mutable list rather than null.
		if (filesNotToUpload != null && !filesNotToUpload.isEmpty()) {
			for (BackUpImage backUpImage : filesNotToUpload) {
				FileElement element = new FileElement();
				// The stored device path is adapted to the device type given by isAndroidDevice
				// before it is set.
				element.setFileCompletePath(
						PathConversionHelper.getDeviceCompatiblePath(backUpImage.getDevicePath(), isAndroidDevice));
				element.setFileName(backUpImage.getFileName());
				element.setExists(backUpImage.isPresent());
				element.setFolder(backUpImage.isFolder());
				element.setLastModifiedTimestamp(backUpImage.getLastClientModifiedTime());
				element.setMd5checksum(backUpImage.getMd5Checksum());
				element.setSize(String.valueOf(backUpImage.getSize()));
				// Metadata is set to the four-letter string "null", not to a null reference.
				element.setMetaData("null");
				filesNotToUploadFileElements.add(element);
			}
		}
		return filesNotToUploadFileElements;

	}

	public static BackupElement convertBackUpImageToBackupElement(BackUpImage backUpImage, Boolean isAndroidDevice) {
		BackupElement element = new BackupElement();
		// A null image returns a new element with no fields set, instead of null.
		if (null == backUpImage) {
			return element;
		}
		element.setFileCompletePath(
				PathConversionHelper.getDeviceCompatiblePath(backUpImage.getDevicePath(), isAndroidDevice));
		element.setFileName(backUpImage.getFileName());
		element.setPresent(backUpImage.isPresent());
		element.setFolder(backUpImage.isFolder());
		element.setLastClientModifiedTime(backUpImage.getLastClientModifiedTime());
		element.setMd5Checksum(backUpImage.getMd5Checksum());
		element.setSize(backUpImage.getSize());
		element.setBaseBackup(backUpImage.isBaseBackup());
		return element;
	}

	/**
	 * Copies the name, device path, folder flag, checksum, client modified time and size from
	 * backUpImageold into backUpImageDeleted. The present flag, storage path, status and
	 * base-backup flag come from the arguments.
	 */
	public static void convertToBackUpImage(BackUpImage backUpImageold, String regID, BackUpImage backUpImageDeleted,
			Device device, boolean isBaseBackupFolder, String fsPath, String status, boolean present) {
		// The server modified time is the clock time in milliseconds at the moment of the call.
		long timeMilliSec = System.currentTimeMillis();
		backUpImageDeleted.setFileName(backUpImageold.getFileName());
		backUpImageDeleted.setDevicePath(backUpImageold.getDevicePath());
		backUpImageDeleted.setLastServerModifiedTime(timeMilliSec);
		backUpImageDeleted.setFolder(backUpImageold.isFolder());
		backUpImageDeleted.setMd5Checksum(backUpImageold.getMd5Checksum());
		backUpImageDeleted.setPresent(present);
		backUpImageDeleted.setfSPath(fsPath);
		backUpImageDeleted.setStatus(status);
		backUpImageDeleted.setLastClientModifiedTime(backUpImageold.getLastClientModifiedTime());
		backUpImageDeleted.setBaseBackup(isBaseBackupFolder);
		backUpImageDeleted.setSize(backUpImageold.getSize());
	}

	/**
	 * Fills backUpImage from an element reported by the device. The server time comes from the
	 * clock, and the storage path, status and base-backup flag come from the arguments.
	 */
	public static void convertToBackUpImage(BackupElement fileElement, String regID, BackUpImage backUpImage,
			Device device, boolean isBaseBackupFolder, String fsPath, String status) {
		long timeMilliSec = System.currentTimeMillis();
		BackUpImageUQ backUpUQ = new BackUpImageUQ();
		backUpUQ.setDevicePath(fileElement.getFileCompletePath());
		backUpUQ.setFileName(fileElement.getFileName());
		backUpUQ.setDevice(device);
		backUpImage.setLastServerModifiedTime(timeMilliSec);
		backUpImage.setFolder(fileElement.isFolder());
		backUpImage.setMd5Checksum(fileElement.getMd5Checksum());
		backUpImage.setPresent(fileElement.isPresent());
		backUpImage.setfSPath(fsPath);
		backUpImage.setStatus(status);
		backUpImage.setLastClientModifiedTime(fileElement.getLastClientModifiedTime());
		backUpImage.setBaseBackup(isBaseBackupFolder);
		backUpImage.setSize(fileElement.getSize());
	}

	/**
	 * Links the revision to its consolidated image and copies the folder flag, checksum, metadata
	 * and size from it. The revision's modified time is taken from the image's crawl start
	 * timestamp, not from its modified time.
	 */
	public static void convertToFileRevision(ConsolidatedImage consolidatedImage, String regId,
			FileRevision fileRevision, String fsPath, String status, String userName) {
		fileRevision.setConsolidatedImage(consolidatedImage);
		fileRevision.setFolder(consolidatedImage.isFolder());
		fileRevision.setfSPath(fsPath);
		fileRevision.setLastModifiedTime(consolidatedImage.getCrawlStartTimestamp());
		fileRevision.setMd5(consolidatedImage.getMD5());
		fileRevision.setMetaData(consolidatedImage.getMetaData());
		fileRevision.setRegID(regId);
		fileRevision.setSize(consolidatedImage.getSize());
		fileRevision.setStatus(status);
		fileRevision.setUserName(userName);
	}

}
