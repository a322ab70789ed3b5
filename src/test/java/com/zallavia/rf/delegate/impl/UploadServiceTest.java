/*
 * Checks the upload service against a fresh context for cloud 1, under a random name per test,
 * with device dev-1 on Windows and user alice registered. A file upload should store a
 * consolidated record, an ADDED revision, the file under the folder base path, a thumbnail and a
 * search index, while leaving the temp folder empty and counting the bytes as used. Re-uploads are
 * checked too: changed content gives MODIFIED, and identical content or a repeated folder gives no
 * search index. The test also covers the sync entry and sync file calls, and rejections with codes
 * 500, 507 and 400.
 */
package com.zallavia.rf.delegate.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zallavia.bluvault.sync.element.SyncFileElement;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.util.DiskSpaceHelper;
import com.zallavia.pcbd.dao.ConsolidatedImageDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.FileRevisionDao;
import com.zallavia.pcbd.dao.SyncBackUpImageDAO;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.BackupFile;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.FileRevision;
import com.zallavia.pcbd.domain.User;
import com.zallavia.rf.RfContext;
import com.zallavia.rf.delegate.UploadService;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.service.DownloadService;
import com.zallavia.rf.to.UploadStatusAndIndexTO;

class UploadServiceTest {

	private ClassPathXmlApplicationContext context;
	private UploadService uploadService;
	private final Cloud cloud = new Cloud();
	// The used size of a cloud is kept across contexts, so each test gets its own cloud.
	private final String cloudName = "cloud-" + UUID.randomUUID();
	private final Device device = new Device();
	private final User user = new User();

	@BeforeEach
	void load() {
		context = RfContext.load();
		uploadService = context.getBean(UploadService.class);
		cloud.setCloudId(1);
		cloud.setCloudName(cloudName);
		device.setUserName("alice");
		device.setDeviceUUID("dev-1");
		device.setOsType("Windows");
		// The temp folder lives under the context's base folder; the tests later expect it to hold
		// no files after an upload, whether it succeeded or failed.
		device.setDeviceTempPath(RfContext.baseDir.resolve("tmp/dev-1").toString());
		context.getBean(DeviceDao.class).addDevice(1, cloudName, device);
		user.setUserName("alice");
		context.getBean(UserDao.class).addUser(1, user);
	}

	@AfterEach
	void close() {
		context.close();
	}

	private static FileElement element(String path, String name, String md5, String size, boolean folder) {
		FileElement element = new FileElement();
		element.setFileCompletePath(path);
		element.setFileName(name);
		element.setMd5checksum(md5);
		element.setSize(size);
		element.setFolder(folder);
		element.setExists(true);
		element.setLastModifiedTimestamp(1000L);
		return element;
	}

	private static SyncFileElement syncElement(String md5) {
		SyncFileElement element = new SyncFileElement();
		element.setFileCompletePath("ZallaVia\\docs");
		element.setFileName("s.txt");
		element.setMd5checksum(md5);
		element.setSize("2048");
		element.setExists(true);
		return element;
	}

	private UploadStatusAndIndexTO upload(byte[] bytes, FileElement element, long allowed) {
		return uploadService.uploadFile(1, cloudName, cloud, new ByteArrayInputStream(bytes), element, allowed, "0",
				device);
	}

	private int uploadError(byte[] bytes, FileElement element, long allowed) {
		// Returns only the response code of the expected exception, so a caller can compare codes
		// such as 500, 507 and 400.
		return assertThrows(ResourceFunnelException.class, () -> upload(bytes, element, allowed)).getResponseCode();
	}

	@Test
	void uploadFileStoresRecordRevisionFileAndThumbnail() throws Exception {
		// A 300 by 200 PNG gives the upload a real image; the expected thumbnail is 128 pixels
		// wide.
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		byte[] bytes = png.toByteArray();
		String md5 = DigestUtils.md5Hex(bytes);

		// The path is sent with a backslash but is looked up below as "ZallaVia/docs", so the
		// stored path uses forward slashes.
		UploadStatusAndIndexTO result = upload(bytes, element("ZallaVia\\docs", "a.png", md5,
				String.valueOf(bytes.length), false), 1_000_000);

		ConsolidatedImage stored = context.getBean(ConsolidatedImageDao.class)
				.getConsolidatedImageDBRecordByDevicePath(1, "alice", cloudName, "ZallaVia/docs", "a.png");
		assertNotNull(stored);
		assertEquals(md5, stored.getMD5());
		FileRevision revision = context.getBean(FileRevisionDao.class).getLatestRevision(1, cloudName, stored.getId());
		assertEquals("ADDED", revision.getStatus());
		assertEquals(md5, revision.getMd5());
		// The revision's file system path is relative; prefixed with "ZallaVia/" and the cloud's
		// base path, it locates both the stored copy and the thumbnail.
		String relative = "ZallaVia/" + revision.getfSPath();
		assertArrayEquals(bytes, Files.readAllBytes(
				new File(PCHelperConstant.getPropertyFileValueZallaviaFolderBasePath(cloudName) + relative).toPath()));
		assertEquals(0, new File(device.getDeviceTempPath()).listFiles(File::isFile).length);
		// The used size equals the byte count of this one upload because the random cloud name
		// starts from zero.
		assertEquals(bytes.length, DiskSpaceHelper.getUsedSize(cloudName));
		BufferedImage thumbnail = ImageIO.read(
				new File(PCHelperConstant.getPropertyFileValueZallaviaThumbnailsBasePath(cloudName) + relative));
		assertEquals(128, thumbnail.getWidth());

		assertEquals(stored.getId(), result.getSearchIndex().getConsolidatedImageId());
		assertEquals("ZallaVia/docs", result.getSearchIndex().getAbstractFolderUrl());
		assertEquals(revision.getfSPath(), result.getSearchIndex().getFsPath());
	}

	@Test
	void reuploadOfChangedFileAddsModifiedRevisionToItsRecord() throws Exception {
		// The two byte arrays are exactly 30 and 47 bytes long, matching the sizes declared in
		// their elements.
		byte[] old = "thirty bytes of the first copy".getBytes();
		byte[] changed = "forty-seven bytes of the changed copy of a.txt!".getBytes();
		upload(old, element("ZallaVia/docs", "a.txt", DigestUtils.md5Hex(old), "30", false), 1_000_000);
		upload(changed, element("ZallaVia/docs", "a.txt", DigestUtils.md5Hex(changed), "47", false), 1_000_000);

		ConsolidatedImageDao images = context.getBean(ConsolidatedImageDao.class);
		// One record remains for the path, so the second upload changed that record instead of
		// adding another.
		assertEquals(1, images.getConsolidatedImageDBRecordByOnlyDevicePath(1, "alice", cloudName, "ZallaVia/docs")
				.size());
		ConsolidatedImage stored = images.getConsolidatedImageDBRecordByDevicePath(1, "alice", cloudName,
				"ZallaVia/docs", "a.txt");
		FileRevision revision = context.getBean(FileRevisionDao.class).getLatestRevision(1, cloudName, stored.getId());
		assertEquals("MODIFIED", revision.getStatus());
		try (InputStream in = (InputStream) context.getBean(DownloadService.class)
				.downloadFile(1, cloudName, "ZallaVia/docs/a.txt", device).get(0)) {
			assertArrayEquals(changed, in.readAllBytes());
		}
		// A third upload with unchanged content returns no search index.
		assertNull(upload(changed, element("ZallaVia/docs", "a.txt", DigestUtils.md5Hex(changed), "47", false),
				1_000_000).getSearchIndex());
	}

	@Test
	void uploadFolderSavesRecordOnceAndReuploadChangesNothing() {
		// A folder upload sends no bytes and no MD5; its record is read back through the backup
		// image DAO, with the user and no mini cloud.
		UploadStatusAndIndexTO first = upload(new byte[0], element("ZallaVia", "docs", null, "0", true), 1000);
		SyncBackUpImageDAO dao = context.getBean(SyncBackUpImageDAO.class);
		BackUpImage folder = dao.getBackUpImageDBRecordByDevicePath(1, "alice", cloudName, "ZallaVia", "docs", user,
				null);
		assertTrue(folder.isPresent() && folder.isFolder());
		assertEquals("ADDED", folder.getStatus());
		assertEquals(folder.getId(), first.getSearchIndex().getConsolidatedImageId());

		UploadStatusAndIndexTO second = upload(new byte[0], element("ZallaVia", "docs", null, "0", true), 1000);
		assertNull(second.getSearchIndex());
		assertEquals(1, dao.getBackUpImageDBRecordsByDevicePathAndFileName(1, "alice", cloudName, "ZallaVia", "docs",
				user, null).size());
	}

	@Test
	void insertSyncEntryAddsThenModifiesTheSameRecord() {
		FileRevisionDao revisions = context.getBean(FileRevisionDao.class);
		// The result is the revision id and the record id joined by "-"; ObjectId hex strings
		// contain no "-", so split gives exactly these two parts.
		String[] first = uploadService.insertSyncEntryForFile(1, cloudName, cloud, syncElement("aaa"), 1_000_000, 0,
				"dev-1").split("-");
		ConsolidatedImage stored = context.getBean(ConsolidatedImageDao.class)
				.getConsolidatedImageDBRecordByDevicePath(1, "alice", cloudName, "ZallaVia/docs", "s.txt");
		assertEquals(stored.getId().toString(), first[1]);
		FileRevision added = revisions.getLatestRevision(1, cloudName, stored.getId());
		assertEquals(first[0], added.getId().toString());
		assertEquals("ADDED", added.getStatus());

		// The same path with MD5 "bbb" should reuse the record id and add a MODIFIED revision
		// carrying the new checksum.
		String[] second = uploadService.insertSyncEntryForFile(1, cloudName, cloud, syncElement("bbb"), 1_000_000, 0,
				"dev-1").split("-");
		assertEquals(first[1], second[1]);
		FileRevision modified = revisions.getLatestRevision(1, cloudName, stored.getId());
		assertEquals(second[0], modified.getId().toString());
		assertEquals("MODIFIED", modified.getStatus());
		assertEquals("bbb", modified.getMd5());
	}

	@Test
	void saveSyncFileInfoThenGetSyncFileGivesItBack() {
		BackupFile file = new BackupFile();
		file.setFileName("b.txt");
		uploadService.saveSyncFileInfo(1, cloudName, "alice", file);
		// The id read here was set on the BackupFile object by saveSyncFileInfo.
		assertEquals("b.txt", uploadService.getSyncFile(1, cloudName, "alice", file.getId().toString()).getFileName());
	}

	@Test
	void uploadRejectsBadChecksumTooLargeFileAndEscapingName() {
		byte[] bytes = "hello".getBytes();
		String md5 = DigestUtils.md5Hex(bytes);
		// "hello" is 5 bytes. A wrong MD5 is refused with 500 and leaves no temp file, a limit of
		// 4 bytes with 507, and the name "../x" with 400.
		assertEquals(500, uploadError(bytes, element("ZallaVia/docs", "a.txt", DigestUtils.md5Hex("other"), "5",
				false), 1000));
		assertEquals(0, new File(device.getDeviceTempPath()).listFiles(File::isFile).length);
		assertEquals(507, uploadError(bytes, element("ZallaVia/docs", "a.txt", md5, "5", false), 4));
		assertEquals(400, uploadError(bytes, element("ZallaVia/docs", "../x", md5, "5", false), 1000));
		// None of the three refused uploads adds to the cloud's used size.
		assertEquals(0, DiskSpaceHelper.getUsedSize(cloudName));
	}
}
