package com.zallavia.rf.delegate;

import com.zallavia.bluvault.sync.element.SyncFileElement;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.pcbd.domain.BackupFile;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.to.UploadStatusAndIndexTO;

import java.io.InputStream;

/**
 * Contract for storing uploaded content and recording sync entries for a client's cloud.
 */
public interface UploadService {

	UploadStatusAndIndexTO uploadFile(int cloudId, String cloudName,
			Cloud cloud, InputStream inputStream, FileElement fileElement,
			long cloudSizeAllowedInBytes, String miniCloudId, Device device);

	/**
	 * Records a sync entry for a file of the device with the given UUID and returns the ids of
	 * the saved revision and record; the caller must handle the declared ResourceFunnelException.
	 */
	String insertSyncEntryForFile(int cloudId, String cloudName, Cloud cloud, SyncFileElement fileElement,
			long cloudSizeAllowedInBytes, int miniCloudId, String deviceUUID) throws ResourceFunnelException;
	
	public void saveSyncFileInfo(int cloudId, String cloudName, String userName, BackupFile backupFile);
	
	/**
	 * Looks up a file that saveSyncFileInfo stored for the user, by its id.
	 */
	public BackupFile getSyncFile(int cloudId, String cloudName,
			String userName, String id);

}
