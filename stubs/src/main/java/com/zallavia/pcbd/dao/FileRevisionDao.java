// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.SyncOverView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.bson.types.ObjectId;

/**
 * File revisions of each cloud id, in save order, plus one sync overview per cloud id (the cloud name is not used).
 * A revision belongs to the file (consolidated image) it holds; revisions without one take part in no per-file query.
 * "Newest" means the highest lastModifiedTime, and among equal times the one saved later.
 * "Present" means any status but DELETED. A revision key is new BigInteger(id.toHexString(), 16).
 */
public class FileRevisionDao {

	private static final String DELETED = "DELETED";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Map<Integer, List<FileRevision>> revisions = new HashMap<>();
	private final Map<Integer, SyncOverView> syncOverviews = new HashMap<>();
	private ConsolidatedImageDao consolidatedImageDao;

	public void setConsolidatedImageDao(ConsolidatedImageDao consolidatedImageDao) {
		this.consolidatedImageDao = consolidatedImageDao;
	}

	/** Gives the revision an id on its first save; saving it again keeps its place. */
	public synchronized void saveRevision(int cloudId, String cloudName, FileRevision fileRevision) {
		if (fileRevision.getId() == null) {
			fileRevision.setId(new ObjectId());
		}
		List<FileRevision> list = list(cloudId);
		for (int i = 0; i < list.size(); i++) {
			if (fileRevision.getId().equals(list.get(i).getId())) {
				list.set(i, fileRevision);
				return;
			}
		}
		list.add(fileRevision);
	}

	public synchronized void deleteRevision(int cloudId, String cloudName, FileRevision fileRevision) {
		list(cloudId).removeIf(r -> r == fileRevision
				|| (r.getId() != null && r.getId().equals(fileRevision.getId())));
	}

	/** Newest revision of the file, any status. */
	public synchronized FileRevision getLatestRevision(int cloudId, String cloudName, ObjectId consolidatedImageId) {
		return latest(cloudId, consolidatedImageId, r -> true);
	}

	/** Newest revision of the file that is not DELETED. */
	public synchronized FileRevision getLatestPresentRevision(int cloudId, String cloudName,
			ObjectId consolidatedImageId) {
		return latest(cloudId, consolidatedImageId, r -> !deleted(r));
	}

	/** Newest revision of the file that is not DELETED (ADDED, MODIFIED or RESTORED). */
	public synchronized FileRevision getLatestRevisionForDownload(int cloudId, String cloudName,
			ObjectId consolidatedImageId) {
		return latest(cloudId, consolidatedImageId, r -> !deleted(r));
	}

	/** Newest revision of the file that brought content: status ADDED or MODIFIED. */
	public synchronized FileRevision getLatestAddedStateRevision(int cloudId, String cloudName,
			ObjectId consolidatedImageId) {
		return latest(cloudId, consolidatedImageId,
				r -> "ADDED".equalsIgnoreCase(r.getStatus()) || "MODIFIED".equalsIgnoreCase(r.getStatus()));
	}

	/**
	 * The file's present revision with exactly revisionNumber newer present revisions (0 = newest), that is the
	 * first one past the revisionNumber newest; null when the file has no more than revisionNumber of them.
	 */
	public synchronized FileRevision getPresentRevisionByRevisionNumber(int cloudId, String cloudName,
			ObjectId consolidatedImageId, int revisionNumber) {
		List<FileRevision> present = new ArrayList<>();
		for (FileRevision r : byImage(cloudId).getOrDefault(consolidatedImageId, new ArrayList<>())) {
			if (!deleted(r)) {
				present.add(r);
			}
		}
		return revisionNumber >= 0 && revisionNumber < present.size() ? present.get(revisionNumber) : null;
	}

	/**
	 * Revisions whose lastModifiedTime is more than days days before now and that are not their file's newest
	 * revision, in save order. status (the caller passes DELETED) does not narrow the result: a DELETED revision
	 * that is its file's newest stays, an older one is listed like any other.
	 */
	public synchronized List<FileRevision> getAllOlderRevisionsExcludingCurrentRevision(int cloudId,
			String cloudName, String status, long days) {
		long cutoff = System.currentTimeMillis() - days * DAY_MILLIS;
		Map<ObjectId, List<FileRevision>> files = byImage(cloudId);
		List<FileRevision> result = new ArrayList<>();
		for (FileRevision r : list(cloudId)) {
			ObjectId imageId = imageId(r);
			if (imageId != null && r.getLastModifiedTime() < cutoff && files.get(imageId).get(0) != r) {
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * The paths of fsPaths (in list order, once each) still linked by a revision that the age purge of the same
	 * days keeps: a file's newest revision or one not older than days days.
	 */
	public synchronized List<String> getRevisionsAccordingToFilePath(int cloudId, String cloudName,
			List<String> fsPaths, long days) {
		Set<FileRevision> purged = new HashSet<>(
				getAllOlderRevisionsExcludingCurrentRevision(cloudId, cloudName, DELETED, days));
		return linked(cloudId, fsPaths, r -> !purged.contains(r));
	}

	/** The paths of fsPaths (in list order, once each) linked by a revision whose id is not in revisionIds. */
	public synchronized Collection<String> getRevisionsAccordingToFilePath(int cloudId, String cloudName,
			List<String> fsPaths, List<ObjectId> revisionIds) {
		Set<ObjectId> ids = new HashSet<>(revisionIds);
		return linked(cloudId, fsPaths, r -> !ids.contains(r.getId()));
	}

	/**
	 * The newest revision of each file concerned by a purge keeping versioning revisions: a file with more than
	 * versioning revisions not having status, or more than versioning having it. Files in consolidated image id
	 * order; the page skips offset files and holds at most limit (a negative limit means no limit).
	 */
	public synchronized List<FileRevision> getAllLatestFileRevisions(int cloudId, String cloudName, String status,
			int versioning, int offset, int limit) {
		List<FileRevision> result = new ArrayList<>();
		for (List<FileRevision> file : concernedFiles(cloudId, status, versioning)) {
			result.add(file.get(0));
		}
		int from = Math.min(Math.max(offset, 0), result.size());
		int to = limit < 0 ? result.size() : (int) Math.min((long) from + limit, result.size());
		return new ArrayList<>(result.subList(from, to));
	}

	/** How many files getAllLatestFileRevisions takes for the same status and versioning. */
	public synchronized Long getCountOfAllLatestFileRevisions(int cloudId, String cloudName, String status,
			long versioning) {
		return (long) concernedFiles(cloudId, status, versioning).size();
	}

	/**
	 * Rows {revision key, rank} for the revisions of the given files whose status is not status, ranked 1..n
	 * newest first within each file; only rows ranked above startFrom.
	 */
	public synchronized List<Object[]> getAllRevisionsExcludingStatusStartingFrom(int cloudId, String cloudName,
			List<ObjectId> consolidatedImageIds, String status, int startFrom) {
		return ranked(cloudId, consolidatedImageIds, r -> !hasStatus(r, status), startFrom);
	}

	/** As getAllRevisionsExcludingStatusStartingFrom, for the revisions having status. */
	public synchronized List<Object[]> getAllRevisionsWithStatusStartingFrom(int cloudId, String cloudName,
			List<ObjectId> consolidatedImageIds, String status, int startFrom) {
		return ranked(cloudId, consolidatedImageIds, r -> hasStatus(r, status), startFrom);
	}

	/** The revisions whose key's longValue() is in revisionKeys, in save order. */
	public synchronized List<FileRevision> getAllRevisions(int cloudId, String cloudName, List<Long> revisionKeys) {
		Set<Long> keys = new HashSet<>(revisionKeys);
		List<FileRevision> result = new ArrayList<>();
		for (FileRevision r : list(cloudId)) {
			if (r.getId() != null && keys.contains(key(r).longValue())) {
				result.add(r);
			}
		}
		return result;
	}

	/** Removes the revisions of the file whose consolidated image id (as text) is consolidatedImageId. */
	public synchronized void removeRevisionsByConsId(int cloudId, String consolidatedImageId) {
		list(cloudId).removeIf(r -> imageId(r) != null && imageId(r).toString().equals(consolidatedImageId));
	}

	/** Removes the consolidated image record with that id (as text) from the consolidated image store. */
	public synchronized void removeConsolidatedImagebyId(int cloudId, String consolidatedImageId) {
		if (consolidatedImageDao == null) {
			throw new IllegalStateException("consolidatedImageDao is not set");
		}
		consolidatedImageDao.removeConsolidatedImage(cloudId, consolidatedImageId);
	}

	/** The cloud's sync overview; an empty one is created and kept when there is none. */
	public synchronized SyncOverView getSyncOverview(int cloudId) {
		return syncOverviews.computeIfAbsent(cloudId, k -> new SyncOverView());
	}

	public synchronized void saveSyncOverview(int cloudId, SyncOverView syncOverView) {
		syncOverviews.put(cloudId, syncOverView);
	}

	private List<FileRevision> list(int cloudId) {
		return revisions.computeIfAbsent(cloudId, k -> new ArrayList<>());
	}

	private static ObjectId imageId(FileRevision r) {
		ConsolidatedImage image = r.getConsolidatedImage();
		return image == null ? null : image.getId();
	}

	private static boolean deleted(FileRevision r) {
		return DELETED.equalsIgnoreCase(r.getStatus());
	}

	private static boolean hasStatus(FileRevision r, String status) {
		return status == null ? r.getStatus() == null : status.equalsIgnoreCase(r.getStatus());
	}

	private static BigInteger key(FileRevision r) {
		return new BigInteger(r.getId().toHexString(), 16);
	}

	// Each file's revisions, newest first, files in consolidated image id order.
	private Map<ObjectId, List<FileRevision>> byImage(int cloudId) {
		Map<ObjectId, List<FileRevision>> files = new TreeMap<>();
		for (FileRevision r : list(cloudId)) {
			if (imageId(r) != null) {
				files.computeIfAbsent(imageId(r), k -> new ArrayList<>()).add(r);
			}
		}
		for (List<FileRevision> file : files.values()) {
			Collections.reverse(file);
			file.sort(Comparator.comparingLong(FileRevision::getLastModifiedTime).reversed());
		}
		return files;
	}

	private FileRevision latest(int cloudId, ObjectId consolidatedImageId, Predicate<FileRevision> test) {
		for (FileRevision r : byImage(cloudId).getOrDefault(consolidatedImageId, new ArrayList<>())) {
			if (test.test(r)) {
				return r;
			}
		}
		return null;
	}

	private List<List<FileRevision>> concernedFiles(int cloudId, String status, long versioning) {
		List<List<FileRevision>> result = new ArrayList<>();
		for (List<FileRevision> file : byImage(cloudId).values()) {
			long with = file.stream().filter(r -> hasStatus(r, status)).count();
			if (with > versioning || file.size() - with > versioning) {
				result.add(file);
			}
		}
		return result;
	}

	private List<Object[]> ranked(int cloudId, List<ObjectId> consolidatedImageIds, Predicate<FileRevision> test,
			int startFrom) {
		Map<ObjectId, List<FileRevision>> files = byImage(cloudId);
		List<Object[]> rows = new ArrayList<>();
		for (ObjectId imageId : new LinkedHashSet<>(consolidatedImageIds)) {
			int rank = 0;
			for (FileRevision r : files.getOrDefault(imageId, new ArrayList<>())) {
				if (test.test(r) && ++rank > startFrom) {
					rows.add(new Object[] { key(r), BigInteger.valueOf(rank) });
				}
			}
		}
		return rows;
	}

	private List<String> linked(int cloudId, List<String> fsPaths, Predicate<FileRevision> stays) {
		Set<String> used = new HashSet<>();
		for (FileRevision r : list(cloudId)) {
			if (r.getfSPath() != null && stays.test(r)) {
				used.add(r.getfSPath());
			}
		}
		List<String> result = new ArrayList<>();
		for (String path : fsPaths) {
			if (used.contains(path) && !result.contains(path)) {
				result.add(path);
			}
		}
		return result;
	}
}
