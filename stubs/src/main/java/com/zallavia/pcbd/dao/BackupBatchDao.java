// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.ArchiveBackupBatch;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupLog;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

/** Backup batches, their logs and archived batches, per cloud id. A batch is successful when its status is COMPLETED. */
public class BackupBatchDao {

	private static final String COMPLETED = "COMPLETED";
	// Oldest first: by start time, then end time; the stable sort keeps save order for ties.
	private static final Comparator<BackupBatch> OLDEST_FIRST = Comparator
			.comparingLong(BackupBatch::getBatchStartTimestamp).thenComparingLong(BackupBatch::getBatchEndTimestamp);

	private final Map<Integer, List<BackupBatch>> batches = new HashMap<>();
	private final Map<Integer, List<BackupLog>> logs = new HashMap<>();
	private final Map<Integer, List<ArchiveBackupBatch>> archived = new HashMap<>();

	public synchronized void saveBackupBatch(int cloudId, String cloudName, BackupBatch backupBatch) {
		if (backupBatch.getId() == null) {
			backupBatch.setId(new ObjectId());
		}
		List<BackupBatch> list = list(cloudId);
		for (int i = 0; i < list.size(); i++) {
			if (backupBatch.getId().equals(list.get(i).getId())) {
				list.set(i, backupBatch);
				return;
			}
		}
		list.add(backupBatch);
	}

	public synchronized List<BackupBatch> getAllBackupBatch(int cloudId, String cloudName) {
		return new ArrayList<>(list(cloudId));
	}

	public synchronized BackupBatch getBackupBatch(int cloudId, String cloudName, String id) {
		for (BackupBatch batch : list(cloudId)) {
			if (batch.getId().toString().equals(id)) {
				return batch;
			}
		}
		return null;
	}

	public synchronized List<BackupBatch> getAllBackupBatchForStatus(int cloudId, String cloudName, String status) {
		List<BackupBatch> result = new ArrayList<>();
		for (BackupBatch batch : list(cloudId)) {
			if (status != null && status.equalsIgnoreCase(batch.getStatus())) {
				result.add(batch);
			}
		}
		return result;
	}

	/** The device's batches of that user (an empty or null userName: of any user), in save order. */
	public synchronized List<BackupBatch> getAllBackupBatchForDevice(int cloudId, String cloudName, String userName,
			String deviceUUID) {
		List<BackupBatch> result = new ArrayList<>();
		for (BackupBatch batch : list(cloudId)) {
			if (ofDevice(batch, deviceUUID) && ofUser(batch, userName)) {
				result.add(batch);
			}
		}
		return result;
	}

	public synchronized Long getNoOfSuccessfulBackups(int cloudId, String cloudName) {
		return (long) getAllBackupBatchForStatus(cloudId, cloudName, COMPLETED).size();
	}

	/** The newest batch (by start time) of the device for the user (a null user: any user). */
	public synchronized BackupBatch getLastBackupOnly(int cloudId, String cloudName, User user, Device device) {
		List<BackupBatch> list = getAllBackupBatchForDevice(cloudId, cloudName,
				user == null ? null : user.getUserName(), device == null ? null : device.getDeviceUUID());
		list.sort(OLDEST_FIRST);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public synchronized void updateBackupBatch(int cloudId, String deviceUUID, String userName) {
		for (BackupBatch batch : list(cloudId)) {
			if (ofDevice(batch, deviceUUID)) {
				batch.setUserName(userName);
			}
		}
	}

	/** The log whose batchId is the batch's id; a log that names a device must name the given one. */
	public synchronized BackupLog getBackupLog(int cloudId, String cloudName, BackupBatch backupBatch,
			String deviceUUID) {
		if (backupBatch == null || backupBatch.getId() == null) {
			return null;
		}
		for (BackupLog log : logs.getOrDefault(cloudId, new ArrayList<>())) {
			if (backupBatch.getId().toString().equals(log.getBatchId())
					&& (deviceUUID == null || log.getDeviceUUID() == null || deviceUUID.equals(log.getDeviceUUID()))) {
				return log;
			}
		}
		return null;
	}

	public synchronized void addBackupLog(int cloudId, BackupLog backupLog) {
		if (backupLog.getId() == null) {
			backupLog.setId(new ObjectId());
		}
		logs.computeIfAbsent(cloudId, k -> new ArrayList<>()).add(backupLog);
	}

	/** The device's oldest COMPLETED batch, or null. */
	public synchronized BackupBatch getFirstCompletedBackupBatch(int cloudId, String deviceUUID) {
		List<BackupBatch> list = new ArrayList<>();
		for (BackupBatch batch : list(cloudId)) {
			if (ofDevice(batch, deviceUUID) && COMPLETED.equalsIgnoreCase(batch.getStatus())) {
				list.add(batch);
			}
		}
		list.sort(OLDEST_FIRST);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The device's batches that started or ended after afterTimestamp (the first completed batch's
	 * end), newest first, without the newest skip ones.
	 */
	public synchronized List<BackupBatch> getLastBatchsBydeviceUUIDAndSkipvalue(int cloudId, String deviceUUID,
			int skip, long afterTimestamp) {
		List<BackupBatch> list = new ArrayList<>();
		for (BackupBatch batch : list(cloudId)) {
			if (ofDevice(batch, deviceUUID) && (batch.getBatchStartTimestamp() > afterTimestamp
					|| batch.getBatchEndTimestamp() > afterTimestamp)) {
				list.add(batch);
			}
		}
		list.sort(OLDEST_FIRST.reversed());
		return new ArrayList<>(list.subList(Math.min(Math.max(skip, 0), list.size()), list.size()));
	}

	public synchronized void deletedBackupBatchByIDs(int cloudId, List<String> ids) {
		list(cloudId).removeIf(batch -> ids.contains(batch.getId().toString()));
	}

	public synchronized void saveArchiveBackupBatch(int cloudId, ArchiveBackupBatch archiveBackupBatch) {
		archived.computeIfAbsent(cloudId, k -> new ArrayList<>()).add(archiveBackupBatch);
	}

	public synchronized List<ArchiveBackupBatch> getArchivedBatches(int cloudId) {
		return new ArrayList<>(archived.getOrDefault(cloudId, new ArrayList<>()));
	}

	private static boolean ofDevice(BackupBatch batch, String deviceUUID) {
		return deviceUUID != null && deviceUUID.equals(batch.getDeviceUUID());
	}

	private static boolean ofUser(BackupBatch batch, String userName) {
		return userName == null || userName.isEmpty() || userName.equals(batch.getUserName());
	}

	private List<BackupBatch> list(int cloudId) {
		return batches.computeIfAbsent(cloudId, k -> new ArrayList<>());
	}
}
