/*
 * Implements the backup batch service by delegating most calls to an injected BackupBatchDao, and
 * adds logic in two places. For device history, it converts stored batches into display elements:
 * in-progress batches are dropped, timestamps are formatted, error codes become readable comments,
 * and an "uploaded/total" string is split into backed-up and failed counts. For cleanup, it
 * anchors on the device's first completed batch. It then repeatedly fetches batches from the DAO
 * using the skip value and that batch's end timestamp, archives each one, deletes the originals
 * and removes their failed-file logs from disk, until a fetch comes back empty.
 */
package com.zallavia.rf.service.impl;

import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.paracloud.util.DateUtil;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.domain.ArchiveBackupBatch;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupLog;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;
import com.zallavia.rf.service.BackupBatchService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.util.CollectionUtils;

public class BackupBatchServiceImpl implements BackupBatchService {

	private Logger logger = LogManager.getLogger(BackupBatchServiceImpl.class);
	/**
	 * Set through setBackupBatchDao; every service method dereferences it, so the setter has to
	 * run before any call.
	 */
	private BackupBatchDao backupBatchDao;
	/**
	 * Root folder for failed-file logs; cleanup deletes the entry at this path followed by the
	 * deviceUUID, a slash and the batch id.
	 */
	final String failedFilesPath = "/zallavia/support/failedFileslogs/" ;

	public void setBackupBatchDao(BackupBatchDao backupBatchDao) {
		this.backupBatchDao = backupBatchDao;
	}

	@Override
	public List<BackupBatch> getAllBackupBatchForStatus(int cloudId,String cloudName, String status) {
		return backupBatchDao.getAllBackupBatchForStatus(cloudId,cloudName, status);
	}

	@Override
	public void saveBackupBatch(int cloudId,String cloudName, BackupBatch backupBatch) {
		backupBatchDao.saveBackupBatch(cloudId,cloudName, backupBatch);
	}

	@Override
	public List<BackupBatch> getAllBackupBatch(int cloudId,String cloudName) {
		return backupBatchDao.getAllBackupBatch(cloudId,cloudName);
	}

	@Override
	public BackupBatch getBackupBatch(int cloudId,String cloudName, String backupBatchId) {
		return backupBatchDao.getBackupBatch(cloudId, cloudName, backupBatchId);
	}

	@Override
	public List<BackupActivityHistoryElement> getAllBackupBatchForDevice(
			int cloudId, String cloudName, String deviceUUID, String userName) {
		// The DAO takes userName before deviceUUID, the reverse of this method's parameter order.
		List<BackupBatch> backupBatchList = backupBatchDao.getAllBackupBatchForDevice(cloudId,cloudName,userName,deviceUUID);
		return getBackupBatchElements(backupBatchList);
	}

	private List<BackupActivityHistoryElement> getBackupBatchElements(
			List<BackupBatch> backupBatchList) {
		List<BackupActivityHistoryElement> backupHistoryElements = new ArrayList<BackupActivityHistoryElement>();

		for (BackupBatch backupBatch : backupBatchList) {
			
			// Batches whose status is STARTED, in any letter case, are left out of the history.
			if ("STARTED".equalsIgnoreCase(backupBatch.getStatus())) {
				continue;
			}
			
			BackupActivityHistoryElement backupActivityHistoryElement = new BackupActivityHistoryElement();
			backupActivityHistoryElement.setDeviceName(backupBatch.getDeviceName());
			backupActivityHistoryElement.setUserName(backupBatch.getUserName());
			backupActivityHistoryElement.setStartTimeLong(backupBatch.getBatchStartTimestamp());
			backupActivityHistoryElement.setEndTimeLong(backupBatch.getBatchEndTimestamp());
			backupActivityHistoryElement.setStartTime(DateUtil.getDateInddMMMyyyy(backupBatch.getBatchStartTimestamp()));
			backupActivityHistoryElement.setEndTime(DateUtil.getDateInddMMMyyyy(backupBatch.getBatchEndTimestamp()));
			String comments = getCommentsForBackupBatch(backupBatch);
			setNoOfFilesUploadedAndFailed(backupBatch,backupActivityHistoryElement);
			backupActivityHistoryElement.setComments(comments);
			backupActivityHistoryElement.setBatchId(backupBatch.getId().toString());
			backupHistoryElements.add(backupActivityHistoryElement);
		}
		return backupHistoryElements;
	}

	/**
	 * Maps the stored error code to display text by exact string match; a code not listed here, or
	 * a null code, yields the empty string. The checks are independent ifs, but the codes are
	 * distinct, so at most one sets the text.
	 */
	private String getCommentsForBackupBatch(BackupBatch backupBatch) {
		String comments = "";
		if ("0".equals(backupBatch.getErrorCode())) {
			comments = "Successfully Completed";
		}
		if ("909".equals(backupBatch.getErrorCode())) {
			 boolean officeProduct = false;
			// Device names containing either of these two strings get the wording without the
			// endpoint-shutdown case.
			if (backupBatch.getDeviceName().contains("Microsoft Exchange") || backupBatch.getDeviceName().contains("Microsoft OneDrive")) {
				officeProduct = true;
			}
			if (!officeProduct) {
				comments = "Network disconnected or endpoint was shutdown during the backup";
			} else {
				comments = "Network disconnected during the backup";
			}
		}
		if ("911".equals(backupBatch.getErrorCode())) {
			comments = "User Stopped manually";
		}
		if ("912".equals(backupBatch.getErrorCode())) {
			comments = "Machine Utilization exceeded during backup";
		}
		if ("2304".equals(backupBatch.getErrorCode())) {
			comments = "2304 - Please contact Administrator.";
		}
		if ("1992".equals(backupBatch.getErrorCode())) {
			comments = "User stopped BackUp manually.";
		}
		if ("1981".equals(backupBatch.getErrorCode())) {
			comments = "User storage limit reached.";
		}
		if ("1996".equals(backupBatch.getErrorCode())) {
			comments = "Backup Deferred.";
		}
		if ("1207".equals(backupBatch.getErrorCode())) {
			comments = "User stopped BackUp manually";
		}
		if ("1208".equals(backupBatch.getErrorCode())) {
			comments = "Admin paused BackUp manually";
		}
		if ("1209".equals(backupBatch.getErrorCode())) {
			comments = "Admin stopped BackUp manually";
	
		}
		
		return comments;
	}

	/**
	 * uploadedFiles is read as "backed-up/total": for example, "8/10" gives 8 backed up and 10 - 8
	 * = 2 failed.
	 */
	private void setNoOfFilesUploadedAndFailed(BackupBatch backupBatch,
			BackupActivityHistoryElement backupActivityHistoryElement) {
		String uploadedFiles = backupBatch.getUploadedFiles();
		String[] parts = uploadedFiles.split("/");
		int noOfFilesBackedup = 0;
		int actualNoOfFiles   = 0;
		int noOfFilesFailed   = 0;  
		
		// If there is no second part, or a part is not a number, the exception is logged and both
		// counts written below stay 0. The total is parsed first, so when only the backed-up part
		// fails, just the total has been set, and it is not written out.
		try{
			actualNoOfFiles = Integer.parseInt(parts[1]);
			noOfFilesBackedup = Integer.parseInt(parts[0]);
			noOfFilesFailed = actualNoOfFiles - noOfFilesBackedup;
		}catch(Exception e){
			logger.trace(""+e);
			logger.error(" no detail for uploaded files ");
		}
		backupActivityHistoryElement.setNoOfFilesBackedup(Integer.toString(noOfFilesBackedup)); 
		backupActivityHistoryElement.setNoOfFilesFailed(Integer.toString(noOfFilesFailed));
	}

	@Override
	public Long getNoOfSuccessfulBackups(int cloudId, String cloudName) {
		return backupBatchDao.getNoOfSuccessfulBackups(cloudId, cloudName);
	}

	@Override
	public BackupBatch getLastBackupOnly(int cloudId, String cloudName, User user, Device device) {
		return backupBatchDao.getLastBackupOnly(cloudId, cloudName, user, device);
	}

	@Override
	public void updateBackupBatch(int cloudId, String deviceUUID, String userName) {
		backupBatchDao.updateBackupBatch(cloudId,deviceUUID,userName);
	}
	@Override
	public BackupLog getBackupLogForBatchId(int cloudId, String cloudName, BackupBatch backupBatch,
			String deviceUUID) {
		return backupBatchDao.getBackupLog(cloudId, cloudName, backupBatch, deviceUUID);
	}

	@Override
	public void cleanBackupBatchForDeviceUUID(int cloudID, String deviceUUID, int skipValue) {
		
		// Without a completed first batch nothing is deleted; its end timestamp is the bound
		// passed to every fetch below.
		BackupBatch firstBackupBatch = backupBatchDao.getFirstCompletedBackupBatch(cloudID, deviceUUID);
		
		if(firstBackupBatch != null) {
		
			List<BackupBatch> batchList = backupBatchDao.getLastBatchsBydeviceUUIDAndSkipvalue(cloudID,deviceUUID, skipValue, firstBackupBatch.getBatchEndTimestamp());
			
			// The loop ends only when the re-query returns an empty list, so each pass depends on
			// the delete removing the batches just fetched.
			while(!CollectionUtils.isEmpty(batchList)) {
				List<String> batchIds = batchList.stream().map(batch->batch.getId().toString()).collect(Collectors.toList());
				logger.debug("Saving the BackupBatch in archive backup before deleting for:" +deviceUUID +" of size :" + batchIds.size());
				
				// Archiving runs before the delete; a batch whose archive save fails is still
				// deleted, because saveArchiveBackupBatch catches errors per batch.
				saveArchiveBackupBatch(cloudID, batchList);
				logger.debug("Removing the BackupBatch for deviceUUID :"+deviceUUID+" of size :"+ batchIds.size());
				backupBatchDao.deletedBackupBatchByIDs(cloudID,batchIds);
				if(!CollectionUtils.isEmpty(batchIds)) {
					for(String batchId : batchIds) {
						try {
							// For example, device d1 and batch b1 give
							// /zallavia/support/failedFileslogs/d1/b1; File.delete returns false
							// rather than throwing when the file is absent.
							File file = new File(failedFilesPath+deviceUUID+"/"+batchId);
							boolean delete = file.delete();
							logger.debug(file.getAbsolutePath()+"............."+delete);
						}catch(Exception e) {
							logger.trace(""+e);
							logger.error(" Exception while saving archive backup batch ");
						}						
					}				
				}
				batchList = backupBatchDao.getLastBatchsBydeviceUUIDAndSkipvalue(cloudID,deviceUUID, skipValue, firstBackupBatch.getBatchEndTimestamp());
			}
		}else {
			logger.debug(" First backup batch is not complete for deviceUUID :"+deviceUUID);	
		}
	}

	private void saveArchiveBackupBatch(int cloudID, List<BackupBatch> batchList) {
		for(BackupBatch batch : batchList) {
			// Each batch is saved inside its own try, so one failure is logged and the rest of the
			// list is still archived.
			try {
				ArchiveBackupBatch archiveBackupBatch =new ArchiveBackupBatch();
				// BeanUtils.copyProperties copies each readable source property into the target's
				// writable property of the same name and a compatible type.
				BeanUtils.copyProperties(batch, archiveBackupBatch);
				backupBatchDao.saveArchiveBackupBatch(cloudID,archiveBackupBatch);	
			}catch(Exception e) {
				logger.trace(""+e);
				logger.error(" Exception while saving archive backup batch ");	
			}
		}
	}

}
