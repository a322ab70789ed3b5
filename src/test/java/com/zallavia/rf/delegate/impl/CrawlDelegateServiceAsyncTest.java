/*
 * Drives the asynchronous crawl bean through its Spring proxy, the way a polling client would use
 * it. Each test gets a fresh context with cloud 9 "c2", user alice and two Android devices.
 * Folders are created through the upload service, while file records are written directly into the
 * backup image store. Each crawl follows a fixed order: save an InProgress status under a poll id,
 * start findDeltaDifferenceAsync, poll getDeltaStatus until it reads Completed, then fetch the
 * result. The tests cover a two-device delta, the separation between root and mini cloud records,
 * a crawl mixing root and mini cloud elements, and a failing element.
 */
package com.zallavia.rf.delegate.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zallavia.bluvault.udc.service.MiniCloudAccessControlService;
import com.zallavia.paracloud.element.CrawlDeviceElement;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.FileListElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.paracloud.element.response.CrawlResponseElement;
import com.zallavia.pcbd.dao.AuditHistoryDao;
import com.zallavia.pcbd.dao.SyncBackUpImageDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.MiniCloud;
import com.zallavia.pcbd.domain.User;
import com.zallavia.rf.RfContext;
import com.zallavia.rf.delegate.CrawlDelegateServiceAsync;
import com.zallavia.rf.delegate.UploadService;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.to.CrawlResponseAndUpdatedSearchIndexTO;

class CrawlDelegateServiceAsyncTest {

	private static final int CLOUD_ID = 9;
	private static final String CLOUD = "c2";

	/**
	 * Empty mini cloud list, for crawls in which no mini cloud exists.
	 */
	private static final List<MiniCloudElement> NONE = Collections.emptyList();

	private ClassPathXmlApplicationContext context;
	private CrawlDelegateServiceAsync crawl;
	private Cloud cloud;
	private User alice;
	private Device devA;
	private Device devB;

	@BeforeEach
	void load() {
		context = RfContext.load();
		crawl = context.getBean("crawlDelegateServiceAsync", CrawlDelegateServiceAsync.class);
		cloud = new Cloud();
		cloud.setCloudId(CLOUD_ID);
		cloud.setCloudName(CLOUD);
		alice = new User();
		alice.setUserName("alice");
		context.getBean(UserDao.class).addUser(CLOUD_ID, alice);
		// The devices are not registered with a device DAO here; only their UUID, user and OS type
		// are set.
		devA = device("dev-a");
		devB = device("dev-b");
	}

	@AfterEach
	void close() {
		context.close();
	}

	private static Device device(String uuid) {
		Device device = new Device();
		device.setDeviceUUID(uuid);
		device.setUserName("alice");
		device.setOsType("Android");
		return device;
	}

	private void folder(String path, String name, String miniCloudId) {
		FileElement element = file(path, name, System.currentTimeMillis());
		element.setFolder(true);
		element.setSize("0");
		// Folders carry no content, so the stream is null; the limit 1L << 40 = 1,099,511,627,776
		// bytes keeps the quota out of the way. Every folder is uploaded by devA.
		context.getBean(UploadService.class).uploadFile(CLOUD_ID, CLOUD, cloud, null, element, 1L << 40, miniCloudId,
				devA);
	}

	// This library stores no file BackUpImage itself, so file records go straight into the store.
	private BackUpImage put(Device device, String path, String name, MiniCloud miniCloud) {
		BackUpImage image = new BackUpImage();
		image.setDevicePath(path);
		image.setFileName(name);
		image.setPresent(true);
		image.setLastServerModifiedTime(System.currentTimeMillis());
		image.setDeviceUUID(device.getDeviceUUID());
		image.setUserName("alice");
		context.getBean(SyncBackUpImageDAO.class).saveToBackUpImageDB(CLOUD_ID, CLOUD, image,
				miniCloud == null ? alice : null, miniCloud);
		return image;
	}

	private static FileElement file(String path, String name, long modified) {
		FileElement element = new FileElement();
		element.setFileCompletePath(path);
		element.setFileName(name);
		element.setLastModifiedTimestamp(modified);
		element.setExists(true);
		return element;
	}

	private MiniCloud addMiniCloud() {
		MiniCloud mc1 = new MiniCloud();
		mc1.setMiniCloudName("mc1");
		// The fresh ObjectId's hex string is what a crawl element must carry as its mini cloud id
		// to reach this mini cloud's records.
		mc1.setId(new ObjectId());
		context.getBean(MiniCloudAccessControlService.class).add(CLOUD_ID, mc1);
		return mc1;
	}

	private static MiniCloudElement miniCloudElement() {
		MiniCloudElement element = new MiniCloudElement();
		element.setMiniCloudName("mc1");
		return element;
	}

	private static FileListElement list(FileElement... elements) {
		FileListElement list = new FileListElement();
		list.setFileElementList(new ArrayList<>(Arrays.asList(elements)));
		return list;
	}

	/**
	 * Every element names mini cloud "mc1", whatever id it is given, and reports an empty modified
	 * list; the id alone decides between root ("0") and the mini cloud.
	 */
	private static CrawlDeviceElement crawlElement(String last, String current, String mcId, FileListElement added,
			FileListElement deleted) {
		CrawlDeviceElement element = new CrawlDeviceElement();
		element.setLastsuccessfulCrawlTimeStamp(last);
		element.setCurrentCrawlTimestamp(current);
		element.setMiniCloudId(mcId);
		element.setMiniCloudName("mc1");
		element.setNewFilesToAddList(added);
		element.setModifiedFileList(list());
		element.setDeletedFileList(deleted);
		return element;
	}

	// Polls the status for up to 10 s.
	private CrawlResponseAndUpdatedSearchIndexTO crawl(Device device, List<CrawlDeviceElement> elements, String pollId,
			long statusTime, List<MiniCloudElement> miniClouds) throws InterruptedException {
		// The status must exist before the crawl starts; statusTime is the value
		// deleteCrawlStatusListBeforeTimestamp later compares against the cutoff.
		crawl.saveCrawlStatus(CLOUD_ID, CLOUD, pollId, statusTime);
		assertEquals("InProgress", crawl.getDeltaStatus(CLOUD_ID, CLOUD, pollId));
		crawl.findDeltaDifferenceAsync(CLOUD_ID, CLOUD, cloud, elements, device, miniClouds,
				false, pollId);
		// The deadline is 10,000 ms from now; the loop checks every 20 ms, and the assert after it
		// fails if Completed never appeared.
		long end = System.currentTimeMillis() + 10_000;
		while (!"Completed".equals(crawl.getDeltaStatus(CLOUD_ID, CLOUD, pollId))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("Completed", crawl.getDeltaStatus(CLOUD_ID, CLOUD, pollId));
		return crawl.getDeltaResult(CLOUD_ID, CLOUD, pollId);
	}

	private static Set<String> names(FileListElement list) {
		// Entries become "path|name" strings in a set, so the asserts do not depend on the order
		// of the list.
		return list.getFileElementList().stream().map(f -> f.getFileCompletePath() + "|" + f.getFileName())
				.collect(Collectors.toSet());
	}

	@Test
	void polledCrawlOfTwoDevicesSendsDownloadsDeletesRenamesAndNotToAdd() throws InterruptedException {
		assertTrue(AopUtils.isAopProxy(crawl));
		folder("ZallaVia", "docs", "0");
		folder("ZallaVia/docs", "sub", "0");
		put(devB, "ZallaVia/docs/sub", "a.txt", null);

		// devB's first crawl uses last "0", so it lists every present record: both folders from
		// devA and also the a.txt that devB stored itself.
		CrawlResponseElement first = crawl(devB, List.of(crawlElement("0", "100", "0", list(), list())), "p1", 1000,
				NONE).getCrawlResponseElement();
		assertEquals(Set.of("ZallaVia|docs", "ZallaVia/docs|sub", "ZallaVia/docs/sub|a.txt"),
				names(first.getDownloadFileList()));

		// A deletes the file B stored: a not-present copy, an audit entry and a search index.
		CrawlResponseAndUpdatedSearchIndexTO byA = crawl(devA, List.of(crawlElement("0", "500", "0", list(),
				list(file("ZallaVia/docs/sub", "a.txt", 0)))), "p2", 2000, NONE);
		assertEquals("a.txt", byA.getSearchIndexs().get(0).getFileName());
		assertEquals("a.txt", context.getBean(AuditHistoryDao.class).getAll(CLOUD_ID).get(0).getActionOnObject());

		BackUpImage newFile = put(devA, "ZallaVia/docs/sub", "new.txt", null);
		BackUpImage same = put(devA, "ZallaVia/docs", "same.txt", null);
		put(devB, "ZallaVia/docs", "own.txt", null);
		// The window is 100 to 200. The test expects new.txt among the downloads because devA
		// stored it, while devB's own.txt is left out. same.txt, reported with the same server
		// time, is put on the not-to-add list instead of the downloads. new.txt, reported one
		// millisecond newer, shows up in the rename list under its old name.
		CrawlResponseElement next = crawl(devB, List.of(crawlElement("100", "200", "0",
				list(file("ZallaVia/docs/sub", "new.txt", newFile.getLastServerModifiedTime() + 1),
						file("ZallaVia/docs", "same.txt", same.getLastServerModifiedTime())),
				list())), "p3", 3000, NONE).getCrawlResponseElement();
		Set<String> downloads = names(next.getDownloadFileList());
		assertTrue(downloads.contains("ZallaVia/docs/sub|new.txt"), downloads::toString);
		assertFalse(downloads.contains("ZallaVia/docs|own.txt"));
		assertFalse(downloads.contains("ZallaVia/docs|same.txt"));
		assertEquals(Set.of("ZallaVia/docs/sub|a.txt"), names(next.getDeletedFileList()));
		assertEquals(Set.of("ZallaVia/docs|same.txt"), names(next.getFilesNotToAddList()));
		assertEquals("new.txt", next.getRenameList().getFileElementList().get(0).getOldFileName());

		// Cutoff 2500 removes p1 (1000) and p2 (2000) but keeps p3 (3000), which the two asserts
		// check.
		crawl.deleteCrawlStatusListBeforeTimestamp(CLOUD_ID, 2500);
		assertNull(crawl.getDeltaStatus(CLOUD_ID, CLOUD, "p1"));
		assertEquals("Completed", crawl.getDeltaStatus(CLOUD_ID, CLOUD, "p3"));
	}

	@Test
	void miniCloudRecordsAreLeftOutOfTheRootAndAloneInTheirOwnCrawl() throws InterruptedException {
		// The mini cloud is registered by name "mc1"; its file lives under ZallaVia/mc1.
		MiniCloud mc1 = addMiniCloud();
		List<MiniCloudElement> miniClouds = Collections.singletonList(miniCloudElement());
		folder("ZallaVia", "docs", "0");
		put(devA, "ZallaVia/docs", "d.txt", null);
		put(devA, "ZallaVia/mc1", "m.txt", mc1);

		// A root crawl (id "0") gets the docs folder and d.txt but not m.txt; the same crawl with
		// the mini cloud's hex id gets only m.txt.
		assertEquals(Set.of("ZallaVia|docs", "ZallaVia/docs|d.txt"),
				names(crawl(devB, List.of(crawlElement("0", "1", "0", list(), list())), "r", 1, miniClouds)
						.getCrawlResponseElement().getDownloadFileList()));
		assertEquals(Set.of("ZallaVia/mc1|m.txt"),
				names(crawl(devB, List.of(crawlElement("0", "1", mc1.getId().toHexString(), list(), list())), "m", 1,
						miniClouds).getCrawlResponseElement().getDownloadFileList()));
	}

	@Test
	void rootAndMiniCloudElementsInOneCrawlEachAnswerWithTheirOwnRecords() throws InterruptedException {
		MiniCloud mc1 = addMiniCloud();
		List<MiniCloudElement> miniClouds = Collections.singletonList(miniCloudElement());
		String mcId = mc1.getId().toHexString();
		folder("ZallaVia", "docs", "0");
		put(devA, "ZallaVia/docs", "f2", null);
		put(devA, "ZallaVia/docs", "f3", null);
		// devB's first crawl at timestamp 100 has to come before devA's deletes at 500, so that
		// devB's next crawl from 100 sees those deletes.
		crawl(devB, List.of(crawlElement("0", "100", "0", list(), list())), "p1", 1, miniClouds);
		crawl(devA, List.of(crawlElement("0", "500", "0", list(),
				list(file("ZallaVia/docs", "f2", 0), file("ZallaVia/docs", "f3", 0)))), "p2", 2, miniClouds);
		put(devA, "ZallaVia/mc1", "m.txt", mc1);

		// B re-created f2 in its root; the mini cloud element comes second.
		CrawlResponseElement both = crawl(devB, List.of(
				crawlElement("100", "200", "0", list(file("ZallaVia/docs", "f2", 1)), list()),
				crawlElement("0", "200", mcId, list(), list())), "p3", 3, miniClouds).getCrawlResponseElement();
		assertEquals(Set.of("ZallaVia/docs|f3"), names(both.getDeletedFileList()));
		assertEquals("0", both.getDeletedFileList().getFileElementList().get(0).getMiniCloudId());
		assertTrue(names(both.getDownloadFileList()).contains("ZallaVia/mc1|m.txt"));
		for (FileElement download : both.getDownloadFileList().getFileElementList()) {
			assertEquals(download.getFileCompletePath().startsWith("ZallaVia/mc1") ? mcId : "0",
					download.getMiniCloudId());
		}
	}

	@Test
	void nullCrawlElementEndsIn500AndLeavesTheStatus() throws Exception {
		crawl.saveCrawlStatus(CLOUD_ID, CLOUD, "p", 1);
		// The proxy is unwrapped so the method runs on the calling thread and its exception
		// reaches assertThrows directly.
		CrawlDelegateServiceAsync target = (CrawlDelegateServiceAsync) ((Advised) crawl).getTargetSource().getTarget();
		ResourceFunnelException e = assertThrows(ResourceFunnelException.class,
				() -> target.findDeltaDifferenceAsync(CLOUD_ID, CLOUD, cloud,
						Arrays.asList(crawlElement("0", "1", "0", list(), list()), null), devB,
						NONE, false, "p"));
		assertEquals(500, e.getResponseCode());
		assertEquals("InProgress", crawl.getDeltaStatus(CLOUD_ID, CLOUD, "p"));
	}
}
