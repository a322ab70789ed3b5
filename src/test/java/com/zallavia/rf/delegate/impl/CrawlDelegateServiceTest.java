/*
 * Checks the synchronous crawl, findDeltaDifference, over records stored through the upload
 * service's sync entry, so every file gets a consolidated image and revisions. Each test loads a
 * fresh context with cloud 7 "c1" and registers its devices in the device DAO with their own temp
 * paths. The tests cover a first crawl and a delta crawl between two devices, including deletes,
 * renames and not-to-add entries. They also cover the revision written for a deleted record that
 * had none, mini cloud filtering with Windows path separators, and the 500 errors for bad input.
 */
package com.zallavia.rf.delegate.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zallavia.bluvault.sync.element.SyncFileElement;
import com.zallavia.paracloud.element.CrawlDeviceElement;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.FileListElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.RenamedElement;
import com.zallavia.paracloud.element.response.CrawlResponseElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DeviceCrawlHistoryDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.FileRevisionDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.rf.RfContext;
import com.zallavia.rf.delegate.CrawlDelegateService;
import com.zallavia.rf.delegate.UploadService;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.to.CrawlResponseAndUpdatedSearchIndexTO;

class CrawlDelegateServiceTest {

	private static final int CLOUD_ID = 7;
	private static final String CLOUD = "c1";

	private static final List<MiniCloudElement> NONE = Collections.emptyList();

	private ClassPathXmlApplicationContext context;
	private CrawlDelegateService crawl;
	private Cloud cloud;
	private Device devA;
	private Device devB;

	@BeforeEach
	void load() {
		context = RfContext.load();
		crawl = context.getBean("crawlDelegateService", CrawlDelegateService.class);
		cloud = new Cloud();
		cloud.setCloudId(CLOUD_ID);
		cloud.setCloudName(CLOUD);
		devA = device("dev-a", "Android");
		devB = device("dev-b", "Android");
	}

	@AfterEach
	void close() {
		context.close();
	}

	private Device device(String uuid, String osType) {
		Device device = new Device();
		device.setDeviceUUID(uuid);
		device.setUserName("alice");
		device.setOsType(osType);
		// Each device gets a temp path of its own under the context's base folder; registering it
		// with the device DAO lets the crawl look it up in cloud 7.
		device.setDeviceTempPath(RfContext.baseDir.resolve("tmp-" + uuid).toString());
		context.getBean(DeviceDao.class).addDevice(CLOUD_ID, CLOUD, device);
		return device;
	}

	private void store(Device device, String path, String name, boolean folder, long modified) {
		// Folders get no MD5 and files get "md5-" plus their name; every entry claims 2048 bytes,
		// under a limit of 1L << 40 bytes.
		SyncFileElement element = new SyncFileElement();
		element.setFileCompletePath(path);
		element.setFileName(name);
		element.setFolder(folder);
		element.setExists(true);
		element.setMd5checksum(folder ? null : "md5-" + name);
		element.setLastModifiedTimestamp(modified);
		element.setSize("2048");
		context.getBean(UploadService.class).insertSyncEntryForFile(CLOUD_ID, CLOUD, cloud, element, 1L << 40, 0,
				device.getDeviceUUID());
	}

	private static FileElement file(String path, String name, long modified) {
		FileElement element = new FileElement();
		element.setFileCompletePath(path);
		element.setFileName(name);
		element.setLastModifiedTimestamp(modified);
		element.setExists(true);
		return element;
	}

	private static FileListElement list(FileElement... elements) {
		FileListElement list = new FileListElement();
		list.setFileElementList(new ArrayList<>(Arrays.asList(elements)));
		return list;
	}

	/**
	 * No mini cloud id is set here; root and mini cloud are chosen by the name and id passed to
	 * the crawl helper.
	 */
	private static CrawlDeviceElement crawlElement(String last, String current, FileListElement added,
			FileListElement deleted) {
		CrawlDeviceElement element = new CrawlDeviceElement();
		element.setLastsuccessfulCrawlTimeStamp(last);
		element.setCurrentCrawlTimestamp(current);
		element.setNewFilesToAddList(added);
		element.setModifiedFileList(list());
		element.setDeletedFileList(deleted);
		return element;
	}

	private CrawlResponseElement crawl(Device device, CrawlDeviceElement element, String mcName, String mcId,
			List<MiniCloudElement> miniClouds) {
		return crawl.findDeltaDifference(CLOUD_ID, CLOUD, cloud, element, mcName, mcId, device, miniClouds, false)
				.getCrawlResponseElement();
	}

	private static Set<String> names(FileListElement list) {
		return list.getFileElementList().stream().map(f -> f.getFileCompletePath() + "|" + f.getFileName())
				.collect(Collectors.toSet());
	}

	@Test
	void deltaCrawlOfTwoDevicesSendsDownloadsDeletesRenamesAndNotToAdd() {
		long t = System.currentTimeMillis();
		store(devA, "ZallaVia", "docs", true, t);
		store(devA, "ZallaVia/docs", "a.txt", false, t);

		// B's first crawl: every present record, files with their revision id, and a stored history.
		CrawlResponseElement first = crawl(devB, crawlElement("0", "100", list(), list()), null, "0",
				NONE);
		assertEquals(Set.of("ZallaVia|docs", "ZallaVia/docs|a.txt"), names(first.getDownloadFileList()));
		assertTrue(first.getDownloadFileList().getFileElementList().stream()
				.allMatch(f -> f.isFolder() || f.getFileRevisionId() != null));
		assertNotNull(context.getBean(DeviceCrawlHistoryDao.class).getServerDetailsForTimeStamp(CLOUD_ID, CLOUD,
				"100", "dev-b", "0"));

		// A stores new files and reports a.txt deleted; B stores a file of its own.
		store(devA, "ZallaVia/docs", "new.txt", false, t + 1);
		store(devA, "ZallaVia/docs", "same.txt", false, t + 2);
		store(devB, "ZallaVia/docs", "own.txt", false, t + 3);
		// devA reporting a.txt deleted should mark its consolidated record not present, add a
		// DELETED revision, write an audit entry and return a search index pointing at the same
		// record.
		CrawlResponseAndUpdatedSearchIndexTO byA = crawl.findDeltaDifference(CLOUD_ID, CLOUD, cloud,
				crawlElement("0", "500", list(), list(file("ZallaVia/docs", "a.txt", t))), null, "0", devA,
				NONE, false);
		ConsolidatedImage deleted = context.getBean(ConsolidatedImageDao.class)
				.getConsolidatedImageDBRecordByDevicePath(CLOUD_ID, "alice", CLOUD, "ZallaVia/docs", "a.txt");
		assertFalse(deleted.isPresent());
		assertEquals("DELETED", context.getBean(FileRevisionDao.class)
				.getLatestRevision(CLOUD_ID, CLOUD, deleted.getId()).getStatus());
		assertEquals("a.txt", context.getBean(AuditHistoryDao.class).getAll(CLOUD_ID).get(0).getActionOnObject());
		assertEquals(deleted.getId(), byA.getSearchIndexs().get(0).getConsolidatedImageId());

		// B's next crawl; an added file clashing with a download is renamed, an equal one not added.
		CrawlResponseElement next = crawl(devB, crawlElement("100", "200",
				list(file("ZallaVia/docs", "new.txt", t + 50), file("ZallaVia/docs", "same.txt", t + 2)), list()),
				null, "0", NONE);
		Set<String> downloads = names(next.getDownloadFileList());
		assertTrue(downloads.contains("ZallaVia/docs|new.txt"), downloads::toString);
		assertFalse(downloads.contains("ZallaVia/docs|own.txt"));
		assertFalse(downloads.contains("ZallaVia/docs|same.txt"));
		assertEquals(Set.of("ZallaVia/docs|a.txt"), names(next.getDeletedFileList()));
		assertEquals(Set.of("ZallaVia/docs|same.txt"), names(next.getFilesNotToAddList()));
		RenamedElement renamed = next.getRenameList().getFileElementList().get(0);
		assertEquals("new.txt", renamed.getOldFileName());
		assertNotEquals("new.txt", renamed.getNewfileName());
	}

	@Test
	void aDeletedRecordWithoutPresentRevisionKeepsNoPathOfTheFileBeforeIt() {
		long t = System.currentTimeMillis();
		store(devA, "ZallaVia/docs", "a.txt", false, t);
		ConsolidatedImageDao images = context.getBean(ConsolidatedImageDao.class);
		// This record is saved directly, without a revision, so it has no earlier file system
		// path.
		ConsolidatedImage bare = new ConsolidatedImage();
		bare.setUserName("alice");
		bare.setDevicePath("ZallaVia/docs");
		bare.setFileName("b.txt");
		bare.setPresent(true);
		images.saveToConsolidatedImageDB(CLOUD_ID, CLOUD, bare);

		// Both deletes arrive in one crawl, a.txt first: a.txt's latest revision keeps a path, and
		// b.txt's DELETED revision must not pick up that path and stays null.
		crawl(devA, crawlElement("0", "1", list(), list(file("ZallaVia/docs", "a.txt", t),
				file("ZallaVia/docs", "b.txt", t))), null, "0", NONE);
		FileRevisionDao revisions = context.getBean(FileRevisionDao.class);
		ObjectId a = images.getConsolidatedImageDBRecordByDevicePath(CLOUD_ID, "alice", CLOUD, "ZallaVia/docs",
				"a.txt").getId();
		assertNotNull(revisions.getLatestRevision(CLOUD_ID, CLOUD, a).getfSPath());
		FileRevision deleted = revisions.getLatestRevision(CLOUD_ID, CLOUD, bare.getId());
		assertEquals("DELETED", deleted.getStatus());
		assertNull(deleted.getfSPath());
	}

	@Test
	void miniCloudRecordsAreLeftOutOfTheRootAndAloneInTheirOwnCrawlInDeviceForm() {
		long t = System.currentTimeMillis();
		store(devA, "ZallaVia/docs", "d.txt", false, t);
		store(devA, "ZallaVia/mc1", "m.txt", false, t);
		MiniCloudElement mc1 = new MiniCloudElement();
		mc1.setMiniCloudName("mc1");
		List<MiniCloudElement> miniClouds = Collections.singletonList(mc1);
		// A Windows device gets its paths with backslashes, which is why the expected names read
		// "ZallaVia\\docs".
		Device windows = device("dev-w", "Windows 10");

		// With mc1 in the mini cloud list, a root crawl leaves out records under ZallaVia/mc1, and
		// a crawl naming mc1 returns only those.
		assertEquals(Set.of("ZallaVia\\docs|d.txt"), names(
				crawl(windows, crawlElement("0", "1", list(), list()), null, "0", miniClouds).getDownloadFileList()));
		assertEquals(Set.of("ZallaVia\\mc1|m.txt"), names(crawl(windows, crawlElement("0", "1", list(), list()),
				"mc1", "mc-id", miniClouds).getDownloadFileList()));
		// A later root crawl leaves out a new mini-cloud file too.
		store(devA, "ZallaVia/mc1", "m2.txt", false, t);
		store(devA, "ZallaVia/docs", "d2.txt", false, t);
		// The window 1 to 2 is a delta crawl; the new d2.txt appears, but the new m2.txt must
		// still stay out of the root answer.
		Set<String> later = names(
				crawl(windows, crawlElement("1", "2", list(), list()), null, "0", miniClouds).getDownloadFileList());
		assertTrue(later.contains("ZallaVia\\docs|d2.txt"), later::toString);
		assertFalse(later.stream().anyMatch(n -> n.startsWith("ZallaVia\\mc1")), later::toString);
	}

	@Test
	void nullCrawlElementAndDeviceWithoutOsTypeEndIn500() {
		ResourceFunnelException noElement = assertThrows(ResourceFunnelException.class,
				() -> crawl(devB, null, null, "0", NONE));
		assertEquals(500, noElement.getResponseCode());
		// A device registered with a null OS type makes an otherwise valid crawl end in 500.
		Device noOs = device("dev-x", null);
		ResourceFunnelException noOsType = assertThrows(ResourceFunnelException.class,
				() -> crawl(noOs, crawlElement("0", "1", list(), list()), null, "0", NONE));
		assertEquals(500, noOsType.getResponseCode());
	}
}
