/*
 * Tests the database read/write service in cloud 1 ("cloud1"), with a context loaded before and
 * closed after each test. Helpers build consolidated images owned by u1, save them through the
 * service, build revisions, register users through the user DAO and read the latest revision
 * through the revision DAO. The tests cover lookup by path and name, parent folder revisions,
 * timestamp propagation, the newest revision, permanent deletion, crawl history and sharing. Many
 * checks use assertSame or read flags back from the saved object, so they rely on the DAOs handing
 * back the very instance that was saved.
 */
package com.zallavia.rf.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DeviceCrawlHistoryDao;
import com.zallavia.pcbd.dao.FileRevisionDao;
import com.zallavia.pcbd.dao.MiniCloudDao;
import com.zallavia.pcbd.dao.SyncBackUpImageDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.dao.UsersSharedFileDao;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.DeviceCrawlHistory;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcbd.domain.UsersSharedFile;
import com.zallavia.rf.RfContext;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.service.ResourceFunnelDatabaseReadAndWriteService;

class ResourceFunnelDatabaseReadAndWriteServiceTest {

	private static final int CLOUD_ID = 1;
	private static final String CLOUD = "cloud1";

	private ClassPathXmlApplicationContext context;
	private ResourceFunnelDatabaseReadAndWriteService service;

	@BeforeEach
	void load() {
		context = RfContext.load();
		service = context.getBean(ResourceFunnelDatabaseReadAndWriteService.class);
	}

	@AfterEach
	void close() {
		context.close();
	}

	/**
	 * The object is built but not saved, with a modified time of "1" as the baseline that the
	 * timestamp test compares against.
	 */
	private ConsolidatedImage image(String devicePath, String fileName, boolean folder, boolean present) {
		ConsolidatedImage image = new ConsolidatedImage();
		image.setDevicePath(devicePath);
		image.setFileName(fileName);
		image.setFolder(folder);
		image.setPresent(present);
		image.setUserName("u1");
		image.setModifiedTime("1");
		return image;
	}

	/**
	 * The image is saved through the service under test, and the same instance is returned so that
	 * later lookups can be compared by identity.
	 */
	private ConsolidatedImage stored(String devicePath, String fileName, boolean folder, boolean present) {
		ConsolidatedImage image = image(devicePath, fileName, folder, present);
		service.saveToDatabase(CLOUD_ID, CLOUD, image);
		return image;
	}

	/**
	 * The revision copies the image's folder flag and sets regID dev1, fsPath "fs/<name>", status
	 * ADDED and the given time, which getLatestFileRevision uses to order revisions.
	 */
	private FileRevision revision(ConsolidatedImage image, long time) {
		FileRevision revision = new FileRevision();
		revision.setConsolidatedImage(image);
		revision.setFolder(image.isFolder());
		revision.setUserName("u1");
		revision.setRegID("dev1");
		revision.setfSPath("fs/" + image.getFileName());
		revision.setStatus("ADDED");
		revision.setLastModifiedTime(time);
		return revision;
	}

	/**
	 * Registers the user in cloud 1; the email is what markForSharing later matches share
	 * addresses against.
	 */
	private User user(String name, String email) {
		User user = new User();
		user.setUserName(name);
		user.setEmail(email);
		context.getBean(UserDao.class).addUser(CLOUD_ID, user);
		return user;
	}

	/**
	 * Gives null when the image has no revision, which several tests use to show that none was
	 * written or that one was deleted.
	 */
	private FileRevision latestRevision(ConsolidatedImage image) {
		return context.getBean(FileRevisionDao.class).getLatestRevision(CLOUD_ID, CLOUD, image.getId());
	}

	@Test
	void savedRecordsAreFoundByPathAndName() {
		ConsolidatedImage image = stored("ZallaVia/docs", "a.txt", false, true);
		assertSame(image, service.readFromAccordingToPathDatabase(CLOUD_ID, "u1", CLOUD, "ZallaVia/docs", "a.txt"));
		// The lookup is scoped by user name, so the same path and name under u2 find nothing.
		assertNull(service.readFromAccordingToPathDatabase(CLOUD_ID, "u2", CLOUD, "ZallaVia/docs", "a.txt"));

		User user = user("u1", "u1@x.org");
		BackUpImage backUp = new BackUpImage();
		backUp.setDevicePath("Backup/dev1");
		backUp.setFileName("b.jpg");
		backUp.setUserName("u1");
		context.getBean(SyncBackUpImageDAO.class).saveToBackUpImageDB(CLOUD_ID, CLOUD, backUp, user, null);
		// Backup images are saved through the sync DAO, with the user and a null mini cloud, and
		// found by user, path and file name.
		assertSame(backUp, service.readFromDBUsingPathAndFileName(CLOUD_ID, CLOUD, "u1", "Backup/dev1", "b.jpg", user, null));
	}

	@Test
	void saveFolderRevisionMakesMissingParentsPresentUpToAPresentOne() {
		// This builds the chain a, a/b, a/b/c, a/b/c/d: the top is present, the middle and the
		// parent are absent, and d itself is never saved before the call.
		ConsolidatedImage top = stored("ZallaVia", "a", true, true);
		ConsolidatedImage middle = stored("ZallaVia/a", "b", true, false);
		ConsolidatedImage parent = stored("ZallaVia/a/b", "c", true, false);
		ConsolidatedImage folder = image("ZallaVia/a/b/c", "d", true, true);

		// Saving d's revision stores d and then walks up its parents: c and then b are absent, so
		// each is made present and gets a revision with d's regID and status; a is already
		// present, so the walk stops and a gets no revision.
		service.saveFolderRevisionToDatabase(CLOUD_ID, CLOUD, revision(folder, 5));

		assertSame(folder, service.readFromAccordingToPathDatabase(CLOUD_ID, "u1", CLOUD, "ZallaVia/a/b/c", "d"));
		assertNotNull(latestRevision(folder));
		for (ConsolidatedImage madePresent : Arrays.asList(parent, middle)) {
			assertTrue(madePresent.isPresent());
			assertEquals("dev1", latestRevision(madePresent).getRegID());
			assertEquals("ADDED", latestRevision(madePresent).getStatus());
		}
		assertNull(latestRevision(top));
	}

	@Test
	void updateModifiedTimeStampTouchesPresentParentFoldersUntilOneIsMissing() {
		// There is no record for ZallaVia/x/a, which is the gap that stops the upward walk.
		ConsolidatedImage x = stored("ZallaVia", "x", true, true);
		ConsolidatedImage b = stored("ZallaVia/x/a", "b", true, true);
		ConsolidatedImage c = stored("ZallaVia/x/a/b", "c", true, true);

		// Trace: c (ZallaVia/x/a/b/c) and b (ZallaVia/x/a/b) get "99"; the next parent, a under
		// ZallaVia/x, does not exist, so x keeps "1".
		service.updateModifiedTimeStamp(CLOUD_ID, "u1", CLOUD, "ZallaVia/x/a/b/c", 99L);

		assertEquals("99", c.getModifiedTime());
		assertEquals("99", b.getModifiedTime());
		assertEquals("1", x.getModifiedTime());
	}

	@Test
	void getLatestFileRevisionReturnsTheNewest() {
		ConsolidatedImage image = stored("ZallaVia", "a.txt", false, true);
		FileRevisionDao revisionDao = context.getBean(FileRevisionDao.class);
		FileRevision newest = revision(image, 20);
		// The newer revision (time 20) is saved before the older one (time 10), so the result must
		// come from the times and not from the order of insertion.
		revisionDao.saveRevision(CLOUD_ID, CLOUD, newest);
		revisionDao.saveRevision(CLOUD_ID, CLOUD, revision(image, 10));

		assertSame(newest, service.getLatestFileRevision(CLOUD_ID, "u1", CLOUD, image));
	}

	@Test
	void deleteFileRevisionPermanentlyRemovesRevisionAndStoredFile() throws Exception {
		ConsolidatedImage image = stored("ZallaVia", "a.txt", false, true);
		FileRevision fileRevision = revision(image, 1);
		context.getBean(FileRevisionDao.class).saveRevision(CLOUD_ID, CLOUD, fileRevision);
		// Files.createFile throws if a.txt already exists, so baseDir must not hold it when the
		// test starts.
		File file = Files.createFile(RfContext.baseDir.resolve("a.txt")).toFile();

		service.deleteFileRevisionPermanently(CLOUD_ID, "u1", CLOUD, file, fileRevision);

		assertNull(latestRevision(image));
		assertFalse(file.exists());
	}

	@Test
	void deleteFileRevisionPermanentlyKeepsFolderFilesAndFailsWith500OnUndeletableFile() throws Exception {
		ConsolidatedImage folder = stored("ZallaVia", "f", true, true);
		File kept = Files.createFile(RfContext.baseDir.resolve("f")).toFile();
		// For a folder revision, the passed file is left on disk.
		service.deleteFileRevisionPermanently(CLOUD_ID, "u1", CLOUD, kept, revision(folder, 1));
		assertTrue(kept.exists());

		// The overload without a File argument must finish without throwing.
		service.deleteFileRevisionPermanently(CLOUD_ID, "u1", CLOUD, revision(stored("ZallaVia", "n", false, true), 1));

		// A file that does not exist cannot be deleted, which gives response code 500.
		ResourceFunnelException e = assertThrows(ResourceFunnelException.class,
				() -> service.deleteFileRevisionPermanently(CLOUD_ID, "u1", CLOUD,
						RfContext.baseDir.resolve("missing.txt").toFile(), revision(stored("ZallaVia", "m", false, true), 1)));
		assertEquals(500, e.getResponseCode());
	}

	@Test
	void readFromDeviceCrawlHistoryReturnsTheDevicesHistoryForTheMiniCloud() {
		DeviceCrawlHistory history = new DeviceCrawlHistory();
		history.setRegID("dev1");
		history.setMiniCloudId("0");
		// The mini cloud id is stored as the string "0" but looked up with the int 0.
		history.setServerCrawlTime(7);
		context.getBean(DeviceCrawlHistoryDao.class).registerDeviceForCrawl(CLOUD_ID, CLOUD, history);

		assertSame(history, service.readFromDeviceCrawlHistory(CLOUD_ID, CLOUD, "dev1", 0));
	}

	/**
	 * Stores a backup image for either a user or a mini cloud; the test passes one and leaves the
	 * other null.
	 */
	private BackUpImage backUp(String devicePath, String fileName, boolean present, User user, MiniCloud miniCloud) {
		BackUpImage image = new BackUpImage();
		image.setDevicePath(devicePath);
		image.setFileName(fileName);
		image.setPresent(present);
		image.setUserName("u1");
		context.getBean(SyncBackUpImageDAO.class).saveToBackUpImageDB(CLOUD_ID, CLOUD, image, user, miniCloud);
		return image;
	}

	/**
	 * Adds a shared-file row for the image id, so that unsharing can be shown to remove it.
	 */
	private void shareEntry(ObjectId sharedFileId) {
		UsersSharedFile entry = new UsersSharedFile();
		entry.setSharedFileId(sharedFileId);
		context.getBean(UsersSharedFileDao.class).saveUsersSharedFile(CLOUD_ID, entry);
	}

	@Test
	void markForSharingBySharerSharesAndUnsharesInUserCloudAndMiniCloud() {
		UsersSharedFileDao sharedDao = context.getBean(UsersSharedFileDao.class);
		MiniCloud miniCloud = new MiniCloud();
		miniCloud.setMiniCloudName("mc1");
		context.getBean(MiniCloudDao.class).add(CLOUD_ID, CLOUD, miniCloud);
		User u1 = user("u1", "u1@x.org");
		BackUpImage own = backUp("ZallaVia/docs", "a.txt", true, u1, null);
		// This image lives under the mini cloud's path ZallaVia/mc1/docs and has no user.
		BackUpImage inMc = backUp("ZallaVia/mc1/docs", "m.txt", true, null, miniCloud);

		for (BackUpImage image : Arrays.asList(own, inMc)) {
			// The last markForSharing argument picks the mini-cloud case, and it is true only for
			// inMc.
			boolean mc = image == inMc;
			assertTrue(service.markForSharing(CLOUD_ID, "u1", CLOUD, image.getDevicePath(), image.getFileName(), true, "u1", mc));
			assertEquals("u1", image.getSharedBy());
			// The assertNotNull on a boxed Long cannot fail, so the real check is that
			// Long.valueOf parses the timestamp and does not throw NumberFormatException.
			assertNotNull(Long.valueOf(image.getSharedTimeStamp()));
			shareEntry(image.getId());

			// Unsharing clears sharedBy and the timestamp and removes the shared-file rows added
			// just before.
			assertTrue(service.markForSharing(CLOUD_ID, "u1", CLOUD, image.getDevicePath(), image.getFileName(), false, "u1", mc));
			assertNull(image.getSharedBy());
			assertNull(image.getSharedTimeStamp());
			assertTrue(sharedDao.getAllUsersSharedFile(CLOUD_ID, image.getId()).isEmpty());
		}

		backUp("ZallaVia/docs", "gone.txt", false, u1, null);
		// An image stored as not present cannot be shared, and the call gives false.
		assertFalse(service.markForSharing(CLOUD_ID, "u1", CLOUD, "ZallaVia/docs", "gone.txt", true, "u1", false));
	}

	@Test
	void markForSharingWithEmailsStoresEntriesForKnownUsersAndUnsharingRemovesThem() {
		UsersSharedFileDao sharedDao = context.getBean(UsersSharedFileDao.class);
		user("u2", "u2@x.org");
		ConsolidatedImage image = stored("ZallaVia/docs", "a.txt", false, true);

		assertTrue(service.markForSharing(CLOUD_ID, "u1", CLOUD, "ZallaVia/docs", "a.txt", true, true,
				Arrays.asList("U2@x.org", "nobody@x.org"), "u1", false));
		assertEquals("u1", image.getSharedBy());
		List<UsersSharedFile> entries = sharedDao.getAllUsersSharedFile(CLOUD_ID, image.getId());
		assertEquals(1, entries.size());
		assertEquals("u2", entries.get(0).getUserName());

		// Unsharing still succeeds with another user name in the second argument, the mini-cloud
		// flag set and an empty address list, and it removes every row.
		assertTrue(service.markForSharing(CLOUD_ID, "other", CLOUD, "ZallaVia/docs", "a.txt", false, true,
				Collections.emptyList(), "u1", true));
		assertNull(image.getSharedTimeStamp());
		assertTrue(sharedDao.getAllUsersSharedFile(CLOUD_ID, image.getId()).isEmpty());

		stored("ZallaVia/docs", "gone.txt", false, false);
		// A record that is not present gives false in this overload too.
		assertFalse(service.markForSharing(CLOUD_ID, "u1", CLOUD, "ZallaVia/docs", "gone.txt", true, true,
				Collections.emptyList(), "u1", false));
	}
}
