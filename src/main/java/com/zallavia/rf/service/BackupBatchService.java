/*
 * Declares the backup batch operations: saving and looking up batches, building a device's backup
 * history, counting successful backups, fetching a batch's log and pruning a device's batches.
 * Most calls are scoped by a cloud id and a cloud name.
 */
package com.zallavia.rf.service;

import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupLog;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;

import java.util.List;

public interface BackupBatchService {

	void saveBackupBatch(int cloudId, String cloudName, BackupBatch backupBatch);

	List<BackupBatch> getAllBackupBatch(int cloudId, String cloudName);

	BackupBatch getBackupBatch(int cloudId, String cloudName, String backupBatchId);

	List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String cloudName, String status);

	List<BackupActivityHistoryElement> getAllBackupBatchForDevice(int cloudId, String cloudName, String deviceUUID,
			String userName);

	public Long getNoOfSuccessfulBackups(int cloudId, String cloudName);

	BackupBatch getLastBackupOnly(int cloudId, String cloudName, User user, Device device);

	/**
	 * Unlike most operations here, this one takes no cloud name, only the cloud id, device UUID
	 * and user name.
	 */
	void updateBackupBatch(int cloudId, String deviceUUID, String userName);

	/**
	 * API to fetch BackupLog for a specific batch Id.
	 */
	BackupLog getBackupLogForBatchId(int cloudId, String cloudName, BackupBatch backupBatch, String deviceUUID);

	void cleanBackupBatchForDeviceUUID(int cloudID, String deviceUUID, int skipValue);

}
