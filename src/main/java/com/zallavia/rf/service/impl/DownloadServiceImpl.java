/*
 * Resolves a client-supplied relative path to the latest stored revision of a file and opens that
 * revision for reading. Each public method normalizes the path and looks up the consolidated image
 * record through the DAO. It then fetches that record's latest file revision and builds an
 * absolute path from a configured base folder, the literal "ZallaVia" segment and the revision's
 * stored path. Both DAOs must be set through the setters before any download call. A missing
 * record, a missing revision, a record not marked present, or a file absent on disk all end in a
 * ResourceFunnelException with code 507.
 */
package com.zallavia.rf.service.impl;

import com.zallavia.helper.constant.GeneralHelperConstant;
import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.util.PathConversionHelper;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.FileRevisionDao;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.service.DownloadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadServiceImpl implements DownloadService {

	private static Logger logger = LogManager.getLogger(DownloadServiceImpl.class);

	private ConsolidatedImageDao consolidatedImageDao;

	private FileRevisionDao fileRevisionDao;

	private static final String INVALID_RELATIVE_PATH = "Invalid relativePath.";
	
	 private static final  String FILE_NOT_FOUND = "File not found";

	/**
	 * Returns a four-entry list for a full file download, with the stream left open for the caller
	 * to read and close.
	 */
	@Override
	public List<Object> downloadFile(int cloudId, String cloudName, String relativePath, Device device)
			throws ResourceFunnelException {
		BufferedInputStream inputStream = null;
		String relativePathTemp = PathConversionHelper.getServerCompatiblePath(relativePath, false);
		// Fewer than two segments means there is no folder part, so "a.txt" is rejected; split
		// drops trailing empty strings, so "a/" becomes ["a"] and is rejected too.
		String[] params = relativePathTemp.split("/");
		if (params.length <= 1) {
			logger.debug(INVALID_RELATIVE_PATH);
			throw new BaseException(INVALID_RELATIVE_PATH);
		}
		
		String fileName = params[params.length - 1];

		if (fileName == null) {
			logger.debug("FILE NAME IS NULL");
			throw new BaseException("Invalid file name.");
		}

		// Strips the last segment and its separating slash: for "docs/a.txt" (length 10) with
		// fileName "a.txt" (length 5) this is substring(0, 4), giving "docs"; a leading-slash
		// "/a.txt" gives an empty devPath.
		String devPath = relativePathTemp.substring(0, relativePathTemp.length()-(fileName.length()+1));

		// The record is keyed by cloud id, the device's user name, cloud name, folder path and
		// file name.
		ConsolidatedImage conso = consolidatedImageDao.getConsolidatedImageDBRecordByDevicePath(cloudId,
				device.getUserName(), cloudName, devPath, fileName);
		if (conso != null) {
			// Only the newest revision is served; its MD5 and stored path drive the rest of the
			// method.
			FileRevision fileRevision = fileRevisionDao.getLatestRevision(cloudId, cloudName, conso.getId());
			if(fileRevision == null){
				throw new ResourceFunnelException(FILE_NOT_FOUND+" "+relativePathTemp, 507);
			}
			boolean isFilePresent = conso.isPresent();
			String fileMD5 = fileRevision.getMd5();
			String completeServerPath = PCHelperConstant.getPropertyFileValueZallaviaFolderBasePath(cloudName)
					+ "ZallaVia" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileRevision.getfSPath();
			File file = new File(completeServerPath);
			// Both the record's present flag and the file on disk must hold; either one failing is
			// reported as not found.
			if (file.exists() && isFilePresent) {
				// The MIME type is guessed from the record's file name extension, and the size
				// comes from the file on disk rather than from the revision.
				String mimeType = new MimetypesFileTypeMap().getContentType(conso.getFileName());
				long fileSize = file.length();
				// The caller reads entries by position: stream, MIME type, size as a string, MD5.
				inputStream = openFile(file);
				List<Object> downloadReturnList = new ArrayList<Object>();
				downloadReturnList.add(inputStream);
				downloadReturnList.add(mimeType);
				downloadReturnList.add(String.valueOf(fileSize));
				downloadReturnList.add(fileMD5);
				return downloadReturnList;
			} else {
				throw new ResourceFunnelException(FILE_NOT_FOUND, 507);
			}
		} else {
			throw new ResourceFunnelException(FILE_NOT_FOUND, 507);
		}

	}

	/**
	 * Follows the same lookup as the list-returning downloadFile but reads from the thumbnails
	 * base path, and its list holds only stream, MIME type and size, with no MD5.
	 */
	@Override
	public List<Object> downloadDODFile(int cloudId, String cloudName, String relativePath, Device device)
			  {
		BufferedInputStream inputStream = null;
		String relativePathTemp = PathConversionHelper.getServerCompatiblePath(relativePath, false);
		String[] params = relativePathTemp.split("/");
		if (params.length <= 1) {
			logger.debug(INVALID_RELATIVE_PATH);
			throw new BaseException(INVALID_RELATIVE_PATH);
		}
		String fileName = params[params.length - 1];

		if (fileName == null) {
			logger.debug("FILE NAME IS NULL");
			throw new BaseException("Invalid file name.");
		}

		String devPath = relativePathTemp.substring(0, relativePathTemp.length()-(fileName.length()+1));

		ConsolidatedImage conso = consolidatedImageDao.getConsolidatedImageDBRecordByDevicePath(cloudId,
				device.getUserName(), cloudName, devPath, fileName);
		if (conso != null) {
			FileRevision fileRevision = fileRevisionDao.getLatestRevision(cloudId, cloudName, conso.getId());
			if(fileRevision == null){
				throw new ResourceFunnelException(FILE_NOT_FOUND+" "+relativePathTemp, 507);
			}
			boolean isFilePresent = conso.isPresent();
			String completeServerPath = PCHelperConstant.getPropertyFileValueZallaviaThumbnailsBasePath(cloudName)
					+ "ZallaVia" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileRevision.getfSPath();
			File file = new File(completeServerPath);
			if (file.exists() && isFilePresent) {
				String mimeType = new MimetypesFileTypeMap().getContentType(conso.getFileName());
				long fileSize = file.length();
				inputStream = openFile(file);
				List<Object> downloadReturnList = new ArrayList<Object>();
				downloadReturnList.add(inputStream);
				downloadReturnList.add(mimeType);
				downloadReturnList.add(String.valueOf(fileSize));
				return downloadReturnList;
			} else {
				throw new ResourceFunnelException(FILE_NOT_FOUND, 507);
			}
		} else {
			throw new ResourceFunnelException(FILE_NOT_FOUND, 507);
		}
	}
	
	
	
	/**
	 * Takes the folder and file name separately, so no splitting is done, uses the ISPresent
	 * lookup variant, and returns only the opened stream.
	 */
	@Override
	public BufferedInputStream downloadFile(int cloudId, String userName, String cloudName,
			String relativePath, String fileName) {
		BufferedInputStream inputStream = null;
		String relativePathTemp = PathConversionHelper.getServerCompatiblePath(relativePath, false);
		
		ConsolidatedImage conso = consolidatedImageDao.getConsolidatedImageDBRecordByDevicePathISPresent(cloudId,
				userName, cloudName, relativePathTemp, fileName);
		if (conso != null) {
			FileRevision fileRevision = fileRevisionDao.getLatestRevision(cloudId, cloudName, conso.getId());
			if(fileRevision == null){
				throw new ResourceFunnelException(FILE_NOT_FOUND+" "+relativePathTemp, 507);
			}
			boolean isFilePresent = conso.isPresent();
			String completeServerPath = PCHelperConstant.getPropertyFileValueZallaviaFolderBasePath(cloudName)
					+ "ZallaVia" + GeneralHelperConstant.CLOUD_PATH_SEPARATOR + fileRevision.getfSPath();
			File file = new File(completeServerPath);
			if (file.exists() && isFilePresent) {
				inputStream = openFile(file);
				return inputStream;
			} else {
				throw new ResourceFunnelException(FILE_NOT_FOUND, 507);
			}
		} else {
			throw new ResourceFunnelException(FILE_NOT_FOUND, 507);
		}
	}

	/**
	 * Turns a FileNotFoundException, for example when the file vanishes or is unreadable between
	 * the exists check and the open, into the same 507 error the callers raise for other not-found
	 * cases.
	 */
	private static BufferedInputStream openFile(File file) {
		try {
			return new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new ResourceFunnelException(FILE_NOT_FOUND, 507);
		}
	}

	/**
	 * Setter injection; if it is not called, the lookups in the download methods dereference a
	 * null DAO.
	 */
	public void setConsolidatedImageDao(ConsolidatedImageDao consolidatedImageDao) {
		this.consolidatedImageDao = consolidatedImageDao;
	}

	public void setFileRevisionDao(FileRevisionDao fileRevisionDao) {
		this.fileRevisionDao = fileRevisionDao;
	}
}
