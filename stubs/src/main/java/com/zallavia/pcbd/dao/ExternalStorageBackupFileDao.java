// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.BackupFile;
import com.zallavia.pcbd.domain.ChunkDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

/**
 * Sync files saved for a user, and chunk details, per cloud id (the cloud name is not used). An empty or null
 * user name in a query matches any user.
 */
public class ExternalStorageBackupFileDao {

	private record SyncFile(String userName, BackupFile file) {
	}

	private final Map<Integer, List<SyncFile>> syncFiles = new HashMap<>();
	private final Map<Integer, List<ChunkDetail>> chunkDetails = new HashMap<>();

	/** Gives the file an id on its first save and keeps it for the user; saving it again replaces it. */
	public synchronized void saveSyncFileInfo(int cloudId, String cloudName, String userName, BackupFile backupFile) {
		if (backupFile.getId() == null) {
			backupFile.setId(new ObjectId());
		}
		List<SyncFile> list = syncFiles.computeIfAbsent(cloudId, k -> new ArrayList<>());
		list.removeIf(f -> f.file().getId().equals(backupFile.getId()));
		list.add(new SyncFile(userName, backupFile));
	}

	/** The user's file whose id, as text, is id; null when none. */
	public synchronized BackupFile getSyncFile(int cloudId, String cloudName, String userName, String id) {
		for (SyncFile f : syncFiles.getOrDefault(cloudId, new ArrayList<>())) {
			if (f.file().getId().toString().equals(id) && user(userName, f.userName())) {
				return f.file();
			}
		}
		return null;
	}

	/**
	 * The first chunk detail with that md5 whose dedup equals dedup (ignoring case) when dedup is not empty;
	 * userScoped applies the user-name rule to the detail's user name; referencedOnly keeps details whose
	 * reference count is above zero. Null when none.
	 */
	public synchronized ChunkDetail getChunkDetailForMd5ForRestore(int cloudId, String md5, String dedup,
			String userName, boolean userScoped, boolean referencedOnly) {
		for (ChunkDetail c : chunkDetails.getOrDefault(cloudId, new ArrayList<>())) {
			if (md5 != null && md5.equals(c.getMd5())
					&& (dedup == null || dedup.isEmpty() || dedup.equalsIgnoreCase(c.getDedup()))
					&& (!userScoped || user(userName, c.getUserName()))
					&& (!referencedOnly || c.getRefCount() > 0)) {
				return c;
			}
		}
		return null;
	}

	/** Stores the detail back: replaces the one that is the same object or has the same md5, dedup and user name. */
	public synchronized void updateChunkDetail(int cloudId, ChunkDetail chunkDetail) {
		List<ChunkDetail> list = chunkDetails.computeIfAbsent(cloudId, k -> new ArrayList<>());
		for (int i = 0; i < list.size(); i++) {
			ChunkDetail c = list.get(i);
			if (c == chunkDetail || (same(c.getMd5(), chunkDetail.getMd5()) && same(c.getDedup(), chunkDetail.getDedup())
					&& same(c.getUserName(), chunkDetail.getUserName()))) {
				list.set(i, chunkDetail);
				return;
			}
		}
		list.add(chunkDetail);
	}

	/** Plain put: adds a chunk detail to the cloud id. */
	public synchronized void addChunkDetail(int cloudId, ChunkDetail chunkDetail) {
		chunkDetails.computeIfAbsent(cloudId, k -> new ArrayList<>()).add(chunkDetail);
	}

	private static boolean user(String userName, String recordUserName) {
		return userName == null || userName.isEmpty() || userName.equals(recordUserName);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
