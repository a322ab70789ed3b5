// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.ConsolidatedImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.bson.types.ObjectId;

/**
 * Consolidated image records of each cloud (cloud id and cloud name), kept by id.
 * Rules shared by the queries: an empty or null user name matches any user; a record is under folder F
 * when its devicePath is F or starts with F + "/"; a record's change time is its crawlStartTimestamp;
 * a time window (start, end] excludes its start and includes its end, and the "all present" queries
 * take the records changed up to and including the given time; a non-empty regID keeps only the
 * records another device changed (the record's regID differs).
 */
public class ConsolidatedImageDao {

	private record Row(int cloudId, String cloudName, ConsolidatedImage image) {
	}

	private final Map<ObjectId, Row> rows = new LinkedHashMap<>();

	public synchronized void saveToConsolidatedImageDB(int cloudId, String cloudName, ConsolidatedImage image) {
		if (image.getId() == null) {
			image.setId(new ObjectId());
		}
		rows.put(image.getId(), new Row(cloudId, cloudName, image));
	}

	/** Removes the record with that id (used by FileRevisionDao.removeConsolidatedImagebyId). */
	public synchronized void removeConsolidatedImage(int cloudId, String id) {
		rows.values().removeIf(row -> row.cloudId() == cloudId && row.image().getId().toString().equals(id));
	}

	public ConsolidatedImage getConsolidatedImageDBRecordByDevicePath(int cloudId, String userName, String cloudName,
			String devicePath, String fileName) {
		return first(find(cloudId, cloudName, c -> user(userName, c) && devicePath != null
				&& devicePath.equals(c.getDevicePath()) && fileName != null && fileName.equals(c.getFileName())));
	}

	public ConsolidatedImage getConsolidatedImageDBRecordByDevicePathISPresent(int cloudId, String userName,
			String cloudName, String devicePath, String fileName) {
		return first(find(cloudId, cloudName, c -> c.isPresent() && user(userName, c) && devicePath != null
				&& devicePath.equals(c.getDevicePath()) && fileName != null && fileName.equals(c.getFileName())));
	}

	public ConsolidatedImage getConsolidatedImageDBRecordByDevicePathForPresentRecord(int cloudId, String userName,
			String cloudName, String devicePath, String fileName) {
		return getConsolidatedImageDBRecordByDevicePathISPresent(cloudId, userName, cloudName, devicePath, fileName);
	}

	/** All records (present or not, files and folders) whose devicePath equals the given one. */
	public List<ConsolidatedImage> getConsolidatedImageDBRecordByOnlyDevicePath(int cloudId, String userName,
			String cloudName, String devicePath) {
		return find(cloudId, cloudName, c -> user(userName, c) && devicePath != null && devicePath.equals(c.getDevicePath()));
	}

	/** Present records under the folder changed up to and including the given server time. */
	public List<ConsolidatedImage> getAllPresentRecordsForBasePath(int cloudId, String userName, String cloudName,
			long serverTime, String folder) {
		return find(cloudId, cloudName, c -> c.isPresent() && user(userName, c) && under(folder, c)
				&& c.getCrawlStartTimestamp() <= serverTime);
	}

	public List<ConsolidatedImage> getAllPresentRecordsForBasePathExceptMiniclouds(int cloudId, String userName,
			String cloudName, long serverTime, String folder, List<String> miniClouds) {
		return find(cloudId, cloudName, c -> c.isPresent() && user(userName, c) && under(folder, c)
				&& c.getCrawlStartTimestamp() <= serverTime && !underMiniCloud(miniClouds, c));
	}

	/** Records under the folder changed in (start, end] by a device other than regID, present if exists, else not present. */
	public List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolder(int cloudId, String userName, String cloudName,
			long start, long end, String regID, String folder, boolean exists) {
		return find(cloudId, cloudName, c -> user(userName, c) && changed(c, start, end, regID, folder, exists));
	}

	public List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderForSync(int cloudId, String userName,
			String cloudName, long start, long end, String regID, String folder, boolean exists) {
		return getRecordsBetweenTimeStampsForFolder(cloudId, userName, cloudName, start, end, regID, folder, exists);
	}

	/** Same window rules in a mini-cloud folder, any user, any cloud name of this cloud id. */
	public synchronized List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderForMC(int cloudId, long start,
			long end, String regID, String folder, boolean exists) {
		List<ConsolidatedImage> result = new ArrayList<>();
		for (Row row : rows.values()) {
			if (row.cloudId() == cloudId && changed(row.image(), start, end, regID, folder, exists)) {
				result.add(row.image());
			}
		}
		return result;
	}

	public List<ConsolidatedImage> getRecordsBetweenTimeStampsForFolderExceptMiniclouds(int cloudId, String userName,
			String cloudName, long start, long end, String regID, String folder, List<String> miniClouds,
			boolean exists) {
		return find(cloudId, cloudName, c -> user(userName, c) && changed(c, start, end, regID, folder, exists)
				&& !underMiniCloud(miniClouds, c));
	}

	private synchronized List<ConsolidatedImage> find(int cloudId, String cloudName, Predicate<ConsolidatedImage> test) {
		List<ConsolidatedImage> result = new ArrayList<>();
		for (Row row : rows.values()) {
			if (row.cloudId() == cloudId && Objects.equals(row.cloudName(), cloudName) && test.test(row.image())) {
				result.add(row.image());
			}
		}
		return result;
	}

	private static ConsolidatedImage first(List<ConsolidatedImage> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private static boolean user(String userName, ConsolidatedImage c) {
		return userName == null || userName.isEmpty() || userName.equals(c.getUserName());
	}

	private static boolean under(String folder, ConsolidatedImage c) {
		String path = c.getDevicePath();
		return folder == null || (path != null && (path.equals(folder) || path.startsWith(folder + "/")));
	}

	private static boolean changed(ConsolidatedImage c, long start, long end, String regID, String folder,
			boolean exists) {
		long t = c.getCrawlStartTimestamp();
		return t > start && t <= end && c.isPresent() == exists && under(folder, c)
				&& (regID == null || regID.isEmpty() || !regID.equals(c.getRegID()));
	}

	// Each entry is a mini cloud name ("mc1" means folder "ZallaVia/mc1") or already such a folder.
	private static boolean underMiniCloud(List<String> miniClouds, ConsolidatedImage c) {
		if (miniClouds == null) {
			return false;
		}
		for (String mc : miniClouds) {
			if (mc != null && under(mc.startsWith("ZallaVia/") ? mc : "ZallaVia/" + mc, c)) {
				return true;
			}
		}
		return false;
	}
}
