/*
 * Drives the purge paths of DeleteTimerService against its DAOs and the files under
 * RfContext.baseDir: pruning revisions by age, by count and down to the newest, and deleting
 * backup versions and whole folders directly from trash along with their chunks. Each test loads a
 * fresh context and seeds data through the helpers at the end, which save images, revisions,
 * users, chunks and backup versions and create one-byte files at the paths the service should
 * remove. Disk usage is read through DiskSpaceHelper before and after each purge. Freed size is
 * the stored size times 1024, so expected drops follow from the sizes given to the helpers.
 */
package com.zallavia.rf.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.util.DiskSpaceHelper;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DeleteTaskHistoryDao;
import com.zallavia.pcbd.dao.ExternalStorageBackupFileDao;
import com.zallavia.pcbd.dao.FileRevisionDao;
import com.zallavia.pcbd.dao.SearchIndexDao;
import com.zallavia.pcbd.dao.SyncBackUpImageDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.ChunkDetail;
import com.zallavia.pcbd.domain.ChunkFile;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.DeleteTaskHistory;
import com.zallavia.pcbd.domain.DeletedSearchIndex;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UserSyncOverView;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.rf.RfContext;
import com.zallavia.rf.service.DeleteTimerService;

/**
 * The purge jobs through the deleteTimerService bean. The overview, user and policy lookups of the
 * service use cloud id 1, so the tests that check them run in cloud 1.
 */
class DeleteTimerServiceTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private ClassPathXmlApplicationContext context;
	private DeleteTimerService service;
	/**
	 * The revision DAO, used both to seed revisions and to read back what a purge left.
	 */
	private FileRevisionDao revisions;
	private SyncBackUpImageDAO backups;

	@BeforeEach
	void load() {
		context = RfContext.load();
		service = context.getBean(DeleteTimerService.class);
		revisions = context.getBean(FileRevisionDao.class);
		backups = context.getBean(SyncBackUpImageDAO.class);
	}

	@AfterEach
	void close() {
		context.close();
	}

	@Test
	void purgeByAgeListsOldRevisionsButTheCurrentAndRemovesOnlyTheirRows() throws IOException {
		ConsolidatedImage a = image("age");
		ConsolidatedImage b = image("age");
		long now = System.currentTimeMillis();
		FileRevision a1 = rev("age", a, "ADDED", "p1", 1, now - 40 * DAY);
		FileRevision a2 = rev("age", a, "MODIFIED", "p2", 1, now - 35 * DAY);
		FileRevision a3 = rev("age", a, "DELETED", "p2", 1, now - 32 * DAY);
		rev("age", b, "ADDED", "p3", 1, now - 40 * DAY);
		Path p1 = touch(folderFile("age", "p1"));

		// All four revisions are older than 30 days, yet only a1 and a2 are listed: a3 is the
		// newest of a and b's only revision is the newest of b.
		List<FileRevision> old = service.getFilesToDeleteFromDb(1, "age", 30);
		assertEquals(List.of(a1, a2), old);
		// Of the paths given, those still linked by revisions that stay are returned: p2 by a3 and
		// p3 by b's revision; p1 is linked only by a1. An empty list or null gives an empty
		// result.
		assertEquals(List.of("p2", "p3"),
				service.getExistingLinkedPaths(1, "age", List.of("p1", "p2", "p3"), 30).getFileRevisionList());
		assertTrue(service.getExistingLinkedPaths(1, "age", new ArrayList<>(), 30).getFileRevisionList().isEmpty());
		assertTrue(service.getExistingLinkedPaths(1, "age", null, 30).getFileRevisionList().isEmpty());

		// Only the rows go: p1's file is still on disk afterwards.
		service.deleteListsFromTables(1, "age", old);
		assertTrue(service.getFilesToDeleteFromDb(1, "age", 30).isEmpty());
		// With a1 and a2 gone, a's only revision is the DELETED a3, so a has no present revision
		// but a3 is still its latest.
		assertNull(revisions.getLatestPresentRevision(1, "age", a.getId()));
		assertEquals(a3, revisions.getLatestRevision(1, "age", a.getId()));
		assertTrue(Files.exists(p1));

		long before = System.currentTimeMillis();
		// Records one run, stamped with a server time no earlier than just before the call.
		service.saveTask(1, "age");
		List<DeleteTaskHistory> runs = context.getBean(DeleteTaskHistoryDao.class).getAll(1);
		assertEquals(1, runs.size());
		assertTrue(runs.get(0).getDeleteServerTime() >= before);
	}

	@Test
	void purgeByCountKeepsTheGivenCountForTheFilesOfThePageAndFreesTheirFiles() throws IOException {
		Cloud cloud = cloud(1, "dtCount", 5);
		ConsolidatedImage a = image("dtCount");
		ConsolidatedImage b = image("dtCount");
		List<FileRevision> ra = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			// a gets times 1..4 and size 1.5 per revision, and each of a0..a3 has both a folder
			// file and a thumbnail.
			ra.add(rev("dtCount", a, i == 0 ? "ADDED" : "MODIFIED", "a" + i, 1.5, i + 1));
			touch(folderFile("dtCount", "a" + i));
			touch(thumbnail("dtCount", "ZallaVia/a" + i));
		}
		List<FileRevision> rb = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			rb.add(rev("dtCount", b, "MODIFIED", "b" + i, 1, i + 1));
		}
		touch(folderFile("dtCount", "b0"));
		// Usage after adding 10000 is the baseline the purge must lower.
		long used = usedAfterAdding("dtCount", 10000);

		// Counts files with more than 2 revisions: a (4) and b (3) give 2.
		assertEquals(2L, service.getCountOfAllLatestFileRevisions(1, "dtCount", 2));
		// Keeps 2 on page 0 of size 1, so only the first file is handled: a loses a0 and a1, and b
		// keeps all three of its revisions.
		service.deleteOlderFileRevisionsBasedOnRevisionCount(1, "dtCount", cloud, 2, 0, 1);

		assertEquals(List.of(ra.get(2), ra.get(3)), stored("dtCount", ra));
		assertEquals(rb, stored("dtCount", rb));
		for (int i = 0; i < 4; i++) {
			assertEquals(i >= 2, Files.exists(folderFile("dtCount", "a" + i)), "a" + i);
			assertEquals(i >= 2, Files.exists(thumbnail("dtCount", "ZallaVia/a" + i)), "thumbnail a" + i);
		}
		assertTrue(Files.exists(folderFile("dtCount", "b0")));
		// Two removed revisions of size 1.5 free 1.5 × 1024 = 1536 each.
		assertEquals(used - 2 * 1536, DiskSpaceHelper.getUsedSize("dtCount"));
		// Only b still has more than 2 revisions.
		assertEquals(1L, service.getCountOfAllLatestFileRevisions(1, "dtCount", 2));

		// No file has more than 3 revisions: the page is empty and nothing changes.
		service.deleteOlderFileRevisionsBasedOnRevisionCount(1, "dtCount", cloud, 3, 0, 10);
		assertEquals(rb, stored("dtCount", rb));

		// A file with only surplus DELETED revisions still loses the oldest of them.
		ConsolidatedImage c = image("dtCount");
		List<FileRevision> rc = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			rc.add(rev("dtCount", c, i == 0 ? "ADDED" : "DELETED", "c", 1, i + 1));
		}
		// c holds one ADDED and four DELETED revisions; with a keep of 3, only rc[1], the oldest
		// DELETED one, goes, and the older ADDED rc[0] stays.
		service.deleteOlderFileRevisionsBasedOnRevisionCount(1, "dtCount", cloud, 3, 0, 10);
		assertEquals(List.of(rc.get(0), rc.get(2), rc.get(3), rc.get(4)), stored("dtCount", rc));
	}

	@Test
	void deleteAllOlderKeepsOnlyTheNewestAndTheFilesOtherRevisionsStillLink() throws IOException {
		Cloud cloud = cloud(1, "dtAll", 3);
		ConsolidatedImage a = image("dtAll");
		ConsolidatedImage b = image("dtAll");
		List<FileRevision> all = new ArrayList<>();
		all.add(rev("dtAll", a, "ADDED", "p1", 1, 1));
		all.add(rev("dtAll", a, "MODIFIED", "p2", 2, 2));
		FileRevision aDeleted = rev("dtAll", a, "DELETED", "p2", 2, 3);
		FileRevision aNewest = rev("dtAll", a, "ADDED", "p3", 3, 4);
		all.add(rev("dtAll", b, "ADDED", "q1", 4, 1));
		all.add(rev("dtAll", b, "DELETED", "q1", 4, 2));
		FileRevision bRestored = rev("dtAll", b, "RESTORED", "q1", 4, 3);
		FileRevision bDeleted = rev("dtAll", b, "DELETED", "q1", 4, 4);
		all.addAll(List.of(aDeleted, aNewest, bRestored, bDeleted));
		for (String p : List.of("p1", "p2", "p3", "q1")) {
			touch(folderFile("dtAll", p));
		}
		long used = usedAfterAdding("dtAll", 100000);

		// Page 0 of size 10 covers both files.
		service.deleteAllOlderFileRevision(1, "dtAll", cloud, 0, 10);

		// The newest present and the newest DELETED revision of each file stay; the surplus
		// DELETED revision goes without freeing any size.
		assertEquals(List.of(aDeleted, aNewest, bRestored, bDeleted), stored("dtAll", all));
		assertFalse(Files.exists(folderFile("dtAll", "p1")));
		assertTrue(Files.exists(folderFile("dtAll", "p2")), "still linked by the DELETED revision");
		assertTrue(Files.exists(folderFile("dtAll", "p3")));
		assertTrue(Files.exists(folderFile("dtAll", "q1")), "still linked by the RESTORED revision");
		// 1024 (p1) + 2048 (a's MODIFIED) + 4096 (b's ADDED) = 7168 is freed: each removed
		// revision that is not DELETED frees its size, even when its file stays because another
		// revision still links it.
		assertEquals(used - 1024 - 2048 - 4096, DiskSpaceHelper.getUsedSize("dtAll"));
	}

	@Test
	void trashDeleteRemovesEachVersionAndReleasesStorageUnlessDeletedOrRestored() throws IOException {
		Cloud cloud = cloud(1, "dtTrash", 3);
		User user = user("u1", 100.0);
		// The total uploaded is set on the overview object the DAO hands out, and the same call is
		// read again after the purge.
		revisions.getSyncOverview(1).setTotalSizeUploaded(1000);
		ChunkDetail chunk = chunk(1, "m1", 2, "on", "u1");
		List<BackUpImage> versions = List.of(backup(1, user, "ADDED", "docs", "a.txt", false, 2.7, "m1"),
				backup(1, user, "DELETED", "docs", "b.txt", false, 5, "m1"),
				backup(1, user, "restored", "docs", "c.txt", false, 5, "m1"));
		for (BackUpImage v : versions) {
			touch(backupFile("dtTrash", v));
			touch(thumbnail("dtTrash", "backup/dev1/" + v.getfSPath()));
		}
		long used = usedAfterAdding("dtTrash", 100000);

		// An empty list of versions changes nothing, so a.txt's record is still there.
		service.deleteFileEntryFromTrashDirectly(1, "dtTrash", cloud, true, new ArrayList<>(), user, null);
		assertEquals(1, backups.getBackUpImageDBRecordsByDevicePathAndFileName(1, "u1", "dtTrash", "docs", "a.txt",
				user, null).size());

		service.deleteFileEntryFromTrashDirectly(1, "dtTrash", cloud, true, versions, user, null);

		for (BackUpImage v : versions) {
			assertFalse(Files.exists(backupFile("dtTrash", v)));
			assertFalse(Files.exists(thumbnail("dtTrash", "backup/dev1/" + v.getfSPath())));
			assertTrue(backups.getBackUpImageDBRecordsByDevicePathAndFileName(1, "u1", "dtTrash", "docs",
					v.getFileName(), user, null).isEmpty());
		}
		// Only the ADDED version releases its chunk, taking m1 from 2 to 1; the DELETED version
		// and the lower-case restored one do not.
		assertEquals(1, chunk.getRefCount());
		List<DeletedSearchIndex> queued = context.getBean(SearchIndexDao.class).getDeleteIndexes();
		// Only the ADDED version is queued for index removal, carrying its id, user and device
		// path.
		assertEquals(1, queued.size());
		assertEquals(versions.get(0).getId(), queued.get(0).getId());
		assertEquals("u1", queued.get(0).getUserName());
		assertEquals("docs", queued.get(0).getDevicePath());
		// The ADDED size 2.7 is taken from the total as 2 (1000 → 998) but exactly from the user's
		// storage (100 → 97.3) and as round(2.7 × 1024) = 2765 from disk usage.
		assertEquals(998, revisions.getSyncOverview(1).getTotalSizeUploaded());
		assertEquals(97.3, user.getUserSyncOverView().getStorageUtilized(), 1e-9);
		assertEquals(used - 2765, DiskSpaceHelper.getUsedSize("dtTrash"));
	}

	@Test
	void trashDeleteReleasesChunksInTheCloudOfTheCallNeverBelowZeroAndQueuesNoIndexWhenSearchIsOff() {
		Cloud cloud = cloud(2, "dtChunk", 3);
		ChunkDetail m1 = chunk(2, "m1", 1, null, "u2");
		ChunkDetail m2 = chunk(2, "m2", 0, null, "u2");
		BackUpImage version = backup(2, null, "MODIFIED", "docs", "a.txt", false, 1, "m1", "m2");
		version.setUserName("u2");

		// Cloud 2 with search off: each chunk of the version is released in cloud 2, and no index
		// removal is queued.
		service.deleteFileEntryFromTrashDirectly(2, "dtChunk", cloud, false, List.of(version), null, null);

		// m1 goes from 1 to 0, and m2 stays at 0 instead of going negative.
		assertEquals(0, m1.getRefCount());
		assertEquals(0, m2.getRefCount());
		assertTrue(context.getBean(SearchIndexDao.class).getDeleteIndexes().isEmpty());
	}

	@Test
	void trashDeleteOfAFileElementTakesAllItsVersionsAndAFolderEverythingUnderIt() throws IOException {
		Cloud cloud = cloud(1, "dtTree", 3);
		User user = user("u1", 0);
		backup(1, user, "ADDED", "docs", "old.txt", false, 1);
		backup(1, user, "MODIFIED", "docs", "old.txt", false, 1);
		BackUpImage keep = backup(1, user, "ADDED", "docs", "keep.txt", false, 1);
		backup(1, user, "ADDED", "docs", "F", true, 0);
		backup(1, user, "ADDED", "docs/F", "a.txt", false, 1);
		backup(1, user, "ADDED", "docs/F", "S", true, 0);
		backup(1, user, "ADDED", "docs/F/S", "T", true, 0);
		BackUpImage deep = backup(1, user, "ADDED", "docs/F/S/T", "b.txt", false, 1);
		backup(1, user, "ADDED", "docs/F", "S2", true, 0);
		backup(1, user, "ADDED", "docs/F/S2", "U", true, 0);
		backup(1, user, "ADDED", "docs/F/S2/U", "c.txt", false, 1);
		touch(backupFile("dtTree", deep));

		// A file element takes every version of that name: both old.txt records go, leaving 9 of
		// the 11 present under docs.
		service.deleteFileEntryFromTrashDirectly(1, "u1", "dtTree", cloud, false, element("docs", "old.txt", false),
				user, null);
		assertTrue(backups.getBackUpImageDBRecordsByDevicePathAndFileName(1, "u1", "dtTree", "docs", "old.txt", user,
				null).isEmpty());
		assertEquals(9, present("dtTree", user).size());

		// A folder element takes the folder and everything below it at any depth: F and the 7
		// records under it go, so only keep.txt is left, and the backup file of b.txt under F/S/T
		// is removed.
		service.deleteFileEntryFromTrashDirectly(1, "u1", "dtTree", cloud, false, element("docs", "F", true), user,
				null);
		assertEquals(List.of(keep), present("dtTree", user));
		assertFalse(Files.exists(backupFile("dtTree", deep)));
	}

	private List<BackUpImage> present(String cloudName, User user) {
		// All present records for user u1 in cloud 1 under docs, at any depth, as the tree test
		// relies on.
		return backups.getAllPresentRecordsForBasePath(1, "u1", cloudName, Long.MAX_VALUE, "docs", user, null);
	}

	/**
	 * Turns each revision's hex id into a long through BigInteger; longValue keeps only the low 64
	 * bits. The result lists the given revisions still stored, in the order the DAO returns them.
	 */
	private List<FileRevision> stored(String cloudName, List<FileRevision> of) {
		return revisions.getAllRevisions(1, cloudName, of.stream()
				.map(r -> new BigInteger(r.getId().toHexString(), 16).longValue()).collect(Collectors.toList()));
	}

	/**
	 * Adds to the usage DiskSpaceHelper keeps for the cloud name and returns the new total as the
	 * baseline; each test uses a cloud name of its own, so their totals do not mix.
	 */
	private static long usedAfterAdding(String cloudName, long size) {
		DiskSpaceHelper.updateCloudSize(cloudName, 2, size);
		return DiskSpaceHelper.getUsedSize(cloudName);
	}

	private static Cloud cloud(int id, String name, int versioning) {
		Cloud cloud = new Cloud();
		cloud.setCloudId(id);
		cloud.setCloudName(name);
		cloud.setVersioningEnabled(versioning);
		return cloud;
	}

	private ConsolidatedImage image(String cloudName) {
		ConsolidatedImage image = new ConsolidatedImage();
		// Saved in cloud 1; the id the DAO gives it is what the revisions and later lookups refer
		// to.
		context.getBean(ConsolidatedImageDao.class).saveToConsolidatedImageDB(1, cloudName, image);
		return image;
	}

	/**
	 * Saved in cloud 1 whatever the test; time becomes the last-modified time, which the age purge
	 * measures against the day limit.
	 */
	private FileRevision rev(String cloudName, ConsolidatedImage image, String status, String fsPath, double size,
			long time) {
		FileRevision r = new FileRevision();
		r.setConsolidatedImage(image);
		r.setStatus(status);
		r.setfSPath(fsPath);
		r.setSize(size);
		r.setLastModifiedTime(time);
		revisions.saveRevision(1, cloudName, r);
		return r;
	}

	/**
	 * Registers the user and a policy named pol with dedup on in cloud 1; the trash test later
	 * reads storage from this same overview object.
	 */
	private User user(String name, double storage) {
		UserSyncOverView overview = new UserSyncOverView();
		overview.setUserName(name);
		overview.setStorageUtilized(storage);
		User user = new User();
		user.setUserName(name);
		user.setSyncPolicyName("pol");
		user.setUserSyncOverView(overview);
		SyncPolicy policy = new SyncPolicy();
		policy.setPolicyName("pol");
		policy.setDedup("on");
		context.getBean(UserDao.class).addUser(1, user);
		context.getBean(UserDao.class).addSyncPolicy(1, policy);
		return user;
	}

	/**
	 * The returned instance is read after the purge, so the ref count checks rely on the DAO
	 * keeping this object.
	 */
	private ChunkDetail chunk(int cloudId, String md5, int refCount, String dedup, String userName) {
		ChunkDetail chunk = new ChunkDetail();
		chunk.setMd5(md5);
		chunk.setRefCount(refCount);
		chunk.setDedup(dedup);
		chunk.setUserName(userName);
		context.getBean(ExternalStorageBackupFileDao.class).addChunkDetail(cloudId, chunk);
		return chunk;
	}

	/**
	 * fsPath is devicePath/fileName.status, so versions with the same name get distinct paths,
	 * such as docs/old.txt.ADDED and docs/old.txt.MODIFIED; each md5 becomes one chunk file of the
	 * version.
	 */
	private BackUpImage backup(int cloudId, User user, String status, String devicePath, String fileName,
			boolean folder, double size, String... md5s) {
		BackUpImage image = new BackUpImage();
		image.setStatus(status);
		image.setDevicePath(devicePath);
		image.setFileName(fileName);
		image.setFolder(folder);
		image.setPresent(true);
		image.setSize(size);
		image.setUserName(user == null ? null : user.getUserName());
		image.setDeviceUUID("dev1");
		image.setfSPath(devicePath + "/" + fileName + "." + status);
		image.setLastServerModifiedTime(1000);
		for (String md5 : md5s) {
			ChunkFile chunkFile = new ChunkFile();
			chunkFile.setMd5(md5);
			image.getChunkFiles().add(chunkFile);
		}
		backups.saveToBackUpImageDB(cloudId, "c", image, user, null);
		return image;
	}

	private static FileElement element(String path, String name, boolean folder) {
		FileElement element = new FileElement();
		element.setFileCompletePath(path);
		element.setFileName(name);
		element.setFolder(folder);
		return element;
	}

	/**
	 * Where a revision's file sits, under the cloud's folder tree in baseDir.
	 */
	private static Path folderFile(String cloudName, String fsPath) {
		return RfContext.baseDir.resolve("folder/" + cloudName + "/ZallaVia/" + fsPath);
	}

	private static Path thumbnail(String cloudName, String rest) {
		return RfContext.baseDir.resolve("thumbnails/" + cloudName + "/" + rest);
	}

	/**
	 * Backup files sit under the cloud and device dev1, keyed by the version's fsPath.
	 */
	private static Path backupFile(String cloudName, BackUpImage image) {
		return RfContext.baseDir.resolve("backup/" + cloudName + "/dev1/" + image.getfSPath());
	}

	/**
	 * Creates the parent folders and writes a one-byte file, replacing any file already there.
	 */
	private static Path touch(Path path) throws IOException {
		Files.createDirectories(path.getParent());
		return Files.write(path, new byte[] { 1 });
	}
}
