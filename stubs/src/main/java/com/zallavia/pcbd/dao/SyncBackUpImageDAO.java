// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.bson.types.ObjectId;

/**
 * BackUpImage records per cloud id, each kept with the owner it was saved for ("u:" + user name,
 * "m:" + mini cloud id, or none). A file (owner, devicePath, fileName) may have several versions;
 * the version saved first most recently is the current one. Lookups and listings work on current
 * versions; getBackUpImageDBRecordsByDevicePathAndFileName and getAllRecordsBeforeCurrentTimeStamp
 * return every version. The change time of a record is its lastServerModifiedTime.
 */
public class SyncBackUpImageDAO {

	private static final String BASE_FOLDER = "ZallaVia";

	private static final class Entry {
		BackUpImage image;
		String owner;
		long seq;
	}

	private final Map<Integer, List<Entry>> clouds = new HashMap<>();
	private long nextSeq;

	public synchronized BackUpImage getBackUpImageDBRecordByDevicePath(int cloudId, String userName, String cloudName,
			String devicePath, String fileName, User user, MiniCloud miniCloud) {
		Entry latest = latest(cloudId, userName, devicePath, fileName, owner(user, miniCloud));
		return latest == null ? null : latest.image;
	}

	public synchronized BackUpImage getBackUpImageDBRecordByDevicePathForPresentRecord(int cloudId, String userName,
			String cloudName, String devicePath, String fileName, User user, MiniCloud miniCloud) {
		Entry latest = latest(cloudId, userName, devicePath, fileName, owner(user, miniCloud));
		return latest != null && latest.image.isPresent() ? latest.image : null;
	}

	public synchronized List<BackUpImage> getBackUpImageDBRecordsByDevicePathAndFileName(int cloudId, String userName,
			String cloudName, String devicePath, String fileName, User user, MiniCloud miniCloud) {
		return filter(cloudId, owner(user, miniCloud), userName, devicePath,
				e -> Objects.equals(fileName, e.image.getFileName()));
	}

	/** Current records stored directly at devicePath (not deeper) whose folder flag equals folder. */
	public synchronized List<BackUpImage> getBackUpImageDBRecordByOnlyDevicePath(int cloudId, String userName,
			String cloudName, String devicePath, User user, MiniCloud miniCloud, boolean folder) {
		return filter(cloudId, owner(user, miniCloud), userName, devicePath,
				e -> e.image.isFolder() == folder && isCurrent(cloudId, e));
	}

	/** Every version stored directly at devicePath (the caller walks sub-folders) changed at or before time. */
	public synchronized List<BackUpImage> getAllRecordsBeforeCurrentTimeStamp(int cloudId, String userName,
			String cloudName, long time, String devicePath, User user, MiniCloud miniCloud) {
		return filter(cloudId, owner(user, miniCloud), userName, devicePath,
				e -> e.image.getLastServerModifiedTime() <= time);
	}

	public synchronized List<BackUpImage> getAllPresentRecordsForBasePath(int cloudId, String userName,
			String cloudName, long time, String folder, User user, MiniCloud miniCloud) {
		return select(cloudId, userName, owner(user, miniCloud), folder, null, Long.MIN_VALUE, time, null, true);
	}

	public synchronized List<BackUpImage> getAllPresentRecordsForBasePathExceptMiniclouds(int cloudId,
			String userName, String cloudName, long time, String folder, List<String> miniCloudNames, User user) {
		return select(cloudId, userName, owner(user, null), folder, miniCloudNames, Long.MIN_VALUE, time, null, true);
	}

	public synchronized List<BackUpImage> getRecordsBetweenTimeStampsForFolder(int cloudId, String userName,
			String cloudName, long startTime, long endTime, String regId, String folder, boolean present, User user,
			MiniCloud miniCloud) {
		return select(cloudId, userName, owner(user, miniCloud), folder, null, startTime, endTime, regId, present);
	}

	public synchronized List<BackUpImage> getRecordsBetweenTimeStampsForFoldersExceptMiniClouds(int cloudId,
			String userName, String cloudName, long startTime, long endTime, String regId, String folder,
			List<String> miniCloudNames, boolean present, User user) {
		return select(cloudId, userName, owner(user, null), folder, miniCloudNames, startTime, endTime, regId, present);
	}

	public synchronized void saveToBackUpImageDB(int cloudId, String cloudName, BackUpImage image, User user,
			MiniCloud miniCloud) {
		if (image.getId() == null) {
			image.setId(new ObjectId());
		}
		Entry entry = find(cloudId, image);
		if (entry == null) {
			entry = new Entry();
			entry.seq = nextSeq++;
			entries(cloudId).add(entry);
		}
		entry.image = image;
		entry.owner = owner(user, miniCloud);
	}

	public synchronized void deleteBackUpImage(int cloudId, BackUpImage image, User user, MiniCloud miniCloud) {
		Entry entry = find(cloudId, image);
		if (entry != null) {
			entries(cloudId).remove(entry);
		}
	}

	// Current records of the owner and user, under folder, not under any listed mini-cloud folder,
	// changed within [startTime, endTime], with the present flag asked, and, where regId is given,
	// stored by another device (deviceUUID differs).
	private List<BackUpImage> select(int cloudId, String userName, String owner, String folder,
			List<String> miniCloudNames, long startTime, long endTime, String regId, boolean present) {
		List<BackUpImage> result = new ArrayList<>();
		for (Entry e : entries(cloudId)) {
			BackUpImage image = e.image;
			long time = image.getLastServerModifiedTime();
			if (matches(e, owner, userName) && image.isPresent() == present && isUnder(image.getDevicePath(), folder)
					&& time >= startTime && time <= endTime && !underMiniCloud(image.getDevicePath(), miniCloudNames)
					&& (regId == null || regId.isEmpty() || !regId.equals(image.getDeviceUUID()))
					&& isCurrent(cloudId, e)) {
				result.add(image);
			}
		}
		return result;
	}

	// Records of the owner and user stored directly at devicePath that also pass the test.
	private List<BackUpImage> filter(int cloudId, String owner, String userName, String devicePath,
			Predicate<Entry> test) {
		List<BackUpImage> result = new ArrayList<>();
		for (Entry e : entries(cloudId)) {
			if (matches(e, owner, userName) && Objects.equals(devicePath, e.image.getDevicePath()) && test.test(e)) {
				result.add(e.image);
			}
		}
		return result;
	}

	private Entry latest(int cloudId, String userName, String devicePath, String fileName, String owner) {
		Entry latest = null;
		for (Entry e : entries(cloudId)) {
			if (matches(e, owner, userName) && Objects.equals(devicePath, e.image.getDevicePath())
					&& Objects.equals(fileName, e.image.getFileName()) && (latest == null || e.seq > latest.seq)) {
				latest = e;
			}
		}
		return latest;
	}

	private boolean isCurrent(int cloudId, Entry e) {
		for (Entry other : entries(cloudId)) {
			if (other.seq > e.seq && Objects.equals(other.owner, e.owner)
					&& Objects.equals(other.image.getDevicePath(), e.image.getDevicePath())
					&& Objects.equals(other.image.getFileName(), e.image.getFileName())) {
				return false;
			}
		}
		return true;
	}

	private static boolean matches(Entry e, String owner, String userName) {
		return (owner == null || owner.equals(e.owner))
				&& (userName == null || userName.isEmpty() || userName.equals(e.image.getUserName()));
	}

	private static boolean isUnder(String path, String folder) {
		return folder == null || (path != null && (path.equals(folder) || path.startsWith(folder + "/")));
	}

	private static boolean underMiniCloud(String path, List<String> miniCloudNames) {
		if (miniCloudNames != null) {
			for (String name : miniCloudNames) {
				if (name != null && !name.isEmpty() && path != null && isUnder(path, BASE_FOLDER + "/" + name)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String owner(User user, MiniCloud miniCloud) {
		if (miniCloud != null) {
			return "m:" + miniCloud.getId();
		}
		return user != null ? "u:" + user.getUserName() : null;
	}

	private Entry find(int cloudId, BackUpImage image) {
		for (Entry e : entries(cloudId)) {
			if (image.getId() != null && image.getId().equals(e.image.getId())) {
				return e;
			}
		}
		return null;
	}

	private List<Entry> entries(int cloudId) {
		return clouds.computeIfAbsent(cloudId, k -> new ArrayList<>());
	}
}
