/*
 * Tests the download service against a new application context loaded before and closed after each
 * test. Before each test, a blank 300x200 PNG is uploaded to ZallaVia/docs/a.png in a cloud with a
 * random name, and the filesystem path that the upload's search index gives back is kept. The
 * tests then download the file and its thumbnail from a second device and check the byte content,
 * type, size and checksum. They also check the failures for an unknown record, a path without a
 * folder part and a stored file that has been deleted.
 */
package com.zallavia.rf.service.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zallavia.helper.exceptions.BaseException;
import com.zallavia.paracloud.constant.PCHelperConstant;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.rf.RfContext;
import com.zallavia.rf.delegate.UploadService;
import com.zallavia.rf.exception.ResourceFunnelException;
import com.zallavia.rf.service.DownloadService;

class DownloadServiceTest {

	private ClassPathXmlApplicationContext context;
	private DownloadService downloadService;
	/**
	 * JUnit creates a new instance for each test method by default, so each test uses its own
	 * cloud name, and the folder and thumbnail paths built from that name do not overlap.
	 */
	private final String cloudName = "cloud-" + UUID.randomUUID();
	private byte[] bytes;
	/**
	 * The path from the upload's search index; the tests find the stored file and the thumbnail at
	 * the folder base or thumbnail base, plus "ZallaVia/", plus this value.
	 */
	private String fsPath;

	/**
	 * Every device belongs to the same user, with a temp path under RfContext.baseDir/tmp/<uuid>;
	 * the upload uses dev-1 and the downloads use dev-2, so downloads are checked from a device
	 * other than the uploader.
	 */
	private static Device device(String uuid) {
		Device device = new Device();
		device.setUserName("alice");
		device.setDeviceUUID(uuid);
		device.setOsType("Android");
		device.setDeviceTempPath(RfContext.baseDir.resolve("tmp/" + uuid).toString());
		return device;
	}

	@BeforeEach
	void uploadImage() throws Exception {
		context = RfContext.load();
		downloadService = context.getBean(DownloadService.class);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The 300 pixel width matters: the thumbnail test expects 128, so the service must have
		// scaled the image down.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		bytes = png.toByteArray();
		FileElement element = new FileElement();
		element.setFileCompletePath("ZallaVia/docs");
		element.setFileName("a.png");
		// The MD5 hex and the byte count as a string are compared later with entries 3 and 2 of
		// the download result.
		element.setMd5checksum(DigestUtils.md5Hex(bytes));
		element.setSize(String.valueOf(bytes.length));
		element.setExists(true);
		Cloud cloud = new Cloud();
		cloud.setCloudId(1);
		cloud.setCloudName(cloudName);
		fsPath = context.getBean(UploadService.class).uploadFile(1, cloudName, cloud, new ByteArrayInputStream(bytes),
				element, 1_000_000, "0", device("dev-1")).getSearchIndex().getFsPath();
	}

	@AfterEach
	void close() {
		context.close();
	}

	/**
	 * Download results are List<Object>, and entry 0 must be an InputStream, or the cast throws
	 * ClassCastException; try-with-resources closes the stream after readAllBytes.
	 */
	private static byte[] read(Object stream) throws Exception {
		try (InputStream in = (InputStream) stream) {
			return in.readAllBytes();
		}
	}

	@Test
	void downloadsGiveTheStoredFileAndThumbnailBack() throws Exception {
		// The full "folder/name" form returns [stream, MIME type, size as a string, MD5 hex].
		List<Object> file = downloadService.downloadFile(1, cloudName, "ZallaVia/docs/a.png", device("dev-2"));
		assertArrayEquals(bytes, read(file.get(0)));
		assertEquals("image/png", file.get(1));
		assertEquals(String.valueOf(bytes.length), file.get(2));
		assertEquals(DigestUtils.md5Hex(bytes), file.get(3));

		File thumbnail = new File(PCHelperConstant.getPropertyFileValueZallaviaThumbnailsBasePath(cloudName)
				+ "ZallaVia/" + fsPath);
		// This download returns [thumbnail stream, MIME type, size], and it must match the
		// thumbnail file on disk byte for byte.
		List<Object> dod = downloadService.downloadDODFile(1, cloudName, "ZallaVia/docs/a.png", device("dev-2"));
		byte[] thumbnailBytes = read(dod.get(0));
		assertArrayEquals(Files.readAllBytes(thumbnail.toPath()), thumbnailBytes);
		assertEquals(128, ImageIO.read(new ByteArrayInputStream(thumbnailBytes)).getWidth());
		assertEquals("image/png", dod.get(1));
		assertEquals(String.valueOf(thumbnailBytes.length), dod.get(2));

		// This overload takes the user, cloud, folder and file name separately and returns the
		// stream itself, not a list.
		assertArrayEquals(bytes, read(downloadService.downloadFile(1, "alice", cloudName, "ZallaVia/docs", "a.png")));
	}

	@Test
	void downloadRejectsMissingRecordMissingFileAndPathWithoutFolder() {
		// A path with no stored record gives response code 507.
		assertEquals(507, assertThrows(ResourceFunnelException.class,
				() -> downloadService.downloadFile(1, cloudName, "ZallaVia/docs/b.png", device("dev-2"))).getResponseCode());
		// Comparing getClass requires exactly BaseException, not a subclass, for a path that has
		// no folder part.
		assertEquals(BaseException.class, assertThrows(BaseException.class,
				() -> downloadService.downloadFile(1, cloudName, "a.png", device("dev-2"))).getClass());
		// The assertTrue makes sure the stored file was really removed, so the last check covers a
		// record whose file is missing.
		assertTrue(new File(PCHelperConstant.getPropertyFileValueZallaviaFolderBasePath(cloudName) + "ZallaVia/"
				+ fsPath).delete());
		assertEquals(507, assertThrows(ResourceFunnelException.class,
				() -> downloadService.downloadFile(1, cloudName, "ZallaVia/docs/a.png", device("dev-2"))).getResponseCode());
	}
}
