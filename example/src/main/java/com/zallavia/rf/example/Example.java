/*
 * Runs one end-to-end pass through the library's beans and prints what each step returns. It first
 * points the folder, thumbnails and backup base paths at a new temporary folder. It then loads the
 * Spring context from the two XML files and registers user alice in cloud 1. With that in place,
 * it uploads a 21-byte text file from one device, runs a first crawl from a second device of the
 * same user and downloads the file by its path.
 */
package com.zallavia.rf.example;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zallavia.paracloud.element.CrawlDeviceElement;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.FileListElement;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;
import com.zallavia.rf.delegate.CrawlDelegateService;
import com.zallavia.rf.delegate.UploadService;
import com.zallavia.rf.service.DownloadService;
import com.zallavia.rf.to.CrawlResponseAndUpdatedSearchIndexTO;
import com.zallavia.rf.to.UploadStatusAndIndexTO;

/**
 * Loads the library's beans with the stand-in DAO beans, uploads a small file from one device,
 * runs a first crawl from a second device of the same user and downloads the file it was offered.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Path base = Files.createTempDirectory("rf-example");
		// The three properties are set before the context is created, so any bean that reads them
		// while it is being built sees the temporary folders.
		System.setProperty("zallavia.folder.basepath", base.resolve("folder").toString());
		System.setProperty("zallavia.thumbnails.basepath", base.resolve("thumbnails").toString());
		System.setProperty("zallavia.backup.basepath", base.resolve("backup").toString());
		// The try-with-resources closes the context even if a step throws.
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("rf-services.xml", "rf-stubs.xml")) {
			int cloudId = 1;
			String cloudName = "demo";
			Cloud cloud = new Cloud();
			cloud.setCloudId(cloudId);
			cloud.setCloudName(cloudName);
			User user = new User();
			user.setUserName("alice");
			context.getBean(UserDao.class).addUser(cloudId, user);
			// Both devices carry alice as their user, so the phone's crawl covers what the laptop
			// uploaded.
			Device laptop = device("laptop-1", "Linux", base);
			Device phone = device("phone-1", "Android", base);

			byte[] content = "hello from the laptop".getBytes(StandardCharsets.UTF_8);
			FileElement element = new FileElement();
			element.setFileCompletePath("ZallaVia/docs");
			element.setFileName("a.txt");
			element.setSize(String.valueOf(content.length));
			// Size and MD5 come from the same bytes that are sent, because the upload compares the
			// checksum with the stream and refuses a mismatch with code 500.
			element.setMd5checksum(DigestUtils.md5Hex(content));
			element.setLastModifiedTimestamp(System.currentTimeMillis());
			element.setExists(true);
			// The limit of 1024 * 1024 = 1,048,576 bytes is far above the 21 bytes sent; a limit
			// below the file size is refused with 507. "0" is the mini cloud id used for the
			// user's root.
			UploadStatusAndIndexTO uploaded = context.getBean(UploadService.class).uploadFile(cloudId, cloudName, cloud,
					new ByteArrayInputStream(content), element, 1024 * 1024, "0", laptop);
			System.out.println("upload from laptop-1: search index for " + uploaded.getSearchIndex().getAbstractFolderUrl()
					+ "/" + uploaded.getSearchIndex().getFileName());

			CrawlDeviceElement crawl = new CrawlDeviceElement();
			// A last successful crawl timestamp of "0" makes this a first crawl, which answers
			// with every present record. The three empty lists report no local changes.
			crawl.setLastsuccessfulCrawlTimeStamp("0");
			crawl.setCurrentCrawlTimestamp(String.valueOf(System.currentTimeMillis()));
			crawl.setNewFilesToAddList(new FileListElement());
			crawl.setModifiedFileList(new FileListElement());
			crawl.setDeletedFileList(new FileListElement());
			// A null mini cloud name, id "0" and an empty mini cloud list limit the crawl to the
			// user's root; the download list tells the phone what to fetch.
			CrawlResponseAndUpdatedSearchIndexTO crawled = context.getBean(CrawlDelegateService.class).findDeltaDifference(
					cloudId, cloudName, cloud, crawl, null, "0", phone, new ArrayList<>(), false);
			for (FileElement download : crawled.getCrawlResponseElement().getDownloadFileList().getFileElementList()) {
				System.out.println("crawl from phone-1: download " + download.getFileCompletePath() + "/" + download.getFileName()
						+ (download.isFolder() ? " (folder)" : ""));
			}

			// The path is the uploaded element's complete path and file name joined by "/".
			List<Object> downloaded = context.getBean(DownloadService.class).downloadFile(cloudId, cloudName,
					"ZallaVia/docs/a.txt", phone);
			// The result list is read by position: the stream at 0, then type, size in bytes and
			// MD5 at 1 to 3. The inner try closes the stream.
			try (InputStream stream = (InputStream) downloaded.get(0)) {
				System.out.println("download by phone-1: \"" + new String(stream.readAllBytes(), StandardCharsets.UTF_8)
						+ "\", type " + downloaded.get(1) + ", " + downloaded.get(2) + " bytes, md5 " + downloaded.get(3));
			}
		}
	}

	private static Device device(String uuid, String osType, Path base) throws Exception {
		Device device = new Device();
		device.setDeviceUUID(uuid);
		device.setDeviceName(uuid);
		device.setUserName("alice");
		device.setOsType(osType);
		// Each device gets its own temp folder under base/temp; createDirectories returns the
		// created path, which is stored as a string.
		device.setDeviceTempPath(Files.createDirectories(base.resolve("temp").resolve(uuid)).toString());
		return device;
	}
}
