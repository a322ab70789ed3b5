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

	UploadStatusAndIndexTO uploadFile(int groupId, String clientId,
			Cloud cloud, InputStream inputStream, FileElement deltaElement,
			long previousFileLastModified, String fileName, Device device);

	/**
	 * Takes the status and error text as given and returns a string, so the caller must handle the
	 * declared ResourceFunnelException.
	 */
	String insertSyncEntryForFile(int groupId, String clientId, Cloud cloud, SyncFileElement syncFileElement,
			long indexFileLength, int status, String error) throws ResourceFunnelException;
	
	public void saveSyncFileInfo(int groupId, String clientId, String cloudId, BackupFile file);
	
	/**
	 * Looks up a file by cloud and device; saveSyncFileInfo stores by cloud only, without a
	 * device.
	 */
	public BackupFile getSyncFile(int groupId, String clientId,
			String cloudId, String deviceId);

}
