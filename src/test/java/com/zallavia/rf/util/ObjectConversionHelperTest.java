/*
 * Tests the static conversions between revisions, consolidated images, backup images and the
 * element types. Revisions built by a helper become file elements whose thumbnail paths appear
 * only for lowercase image and video extensions. Backup images are built from backup elements,
 * converted back with or without backslash separators, and turned into file element lists, with
 * null and empty lists handled.
 */
package com.zallavia.rf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zallavia.paracloud.element.BackupElement;
import com.zallavia.paracloud.element.FileElement;
import com.zallavia.pcbd.domain.BackUpImage;
import com.zallavia.pcbd.domain.ConsolidatedImage;
import com.zallavia.pcbd.domain.FileRevision;

class ObjectConversionHelperTest {

	/**
	 * The source image has modified time "42", size 3 and crawl start 7; the conversion adds regID
	 * dev1, fsPath "fs/<name>", status ADDED and user u1.
	 */
	private static FileRevision revision(String fileName) {
		ConsolidatedImage image = new ConsolidatedImage();
		image.setDevicePath("ZallaVia/docs");
		image.setFileName(fileName);
		image.setModifiedTime("42");
		image.setPresent(true);
		image.setSize(3);
		image.setCrawlStartTimestamp(7);
		FileRevision revision = new FileRevision();
		ObjectConversionHelper.convertToFileRevision(image, "dev1", revision, "fs/" + fileName, "ADDED", "u1");
		return revision;
	}

	@Test
	void revisionsBecomeElementsWithThumbnailsOnlyForImagesAndVideos() {
		List<FileRevision> revisions = Arrays.asList(revision("a.jpg"), revision("b.mp4"), revision("c.txt"), revision("d.PNG"));
		// The revision's time comes from the crawl start timestamp (7), not from the modified time
		// "42".
		assertEquals(7, revisions.get(0).getLastModifiedTime());
		assertEquals("dev1", revisions.get(0).getRegID());

		List<FileElement> elements = ObjectConversionHelper.convertFileRevisionListToFileElementList(revisions);
		// The thumbnail path is "/t/ZallaVia/" plus the fsPath for a.jpg and b.mp4; c.txt gets
		// none, and d.PNG gets none because the extension check is case-sensitive.
		assertEquals("/t/ZallaVia/fs/a.jpg", elements.get(0).getThumbnailPath());
		assertEquals("/t/ZallaVia/fs/b.mp4", elements.get(1).getThumbnailPath());
		assertNull(elements.get(2).getThumbnailPath());
		assertNull(elements.get(3).getThumbnailPath());
		// The element takes its timestamp from the modified time string "42", and its size as the
		// double 3 written as "3.0".
		assertEquals(42, elements.get(2).getLastModifiedTimestamp());
		assertEquals("ZallaVia/docs", elements.get(2).getFileCompletePath());
		assertEquals("3.0", elements.get(2).getSize());

		// Converting the consolidated image directly gives no thumbnail path, even for a .jpg.
		FileElement fromImage = ObjectConversionHelper
				.convertConsolidatedImageListToFileElementList(Arrays.asList(revisions.get(0).getConsolidatedImage())).get(0);
		assertEquals(42, fromImage.getLastModifiedTimestamp());
		assertTrue(fromImage.isExists());
		assertNull(fromImage.getThumbnailPath());
	}

	@Test
	void backUpImagesBecomeDeviceElementsAndBack() {
		BackupElement element = new BackupElement();
		element.setFileCompletePath("Backup/dev1");
		element.setFileName("a.txt");
		element.setPresent(true);
		element.setLastClientModifiedTime(5);
		element.setMd5Checksum("md5");
		element.setSize(9);
		BackUpImage image = new BackUpImage();
		ObjectConversionHelper.convertToBackUpImage(element, "dev1", image, null, true, "fs/a.txt", "ADDED");
		image.setDevicePath("Backup/dev1");
		image.setFileName("a.txt");
		assertEquals("fs/a.txt", image.getfSPath());
		assertEquals("ADDED", image.getStatus());
		assertTrue(image.isBaseBackup());

		BackupElement back = ObjectConversionHelper.convertBackUpImageToBackupElement(image, false);
		// With false passed, "/" in the device path becomes a backslash, giving Backup\dev1.
		assertEquals("Backup\\dev1", back.getFileCompletePath());
		assertEquals("md5", back.getMd5Checksum());
		assertEquals(5, back.getLastClientModifiedTime());
		// A null backup image gives an empty element rather than an exception.
		assertNull(ObjectConversionHelper.convertBackUpImageToBackupElement(null, true).getFileName());

		// The list conversion keeps forward slashes, writes the missing metadata as the string
		// "null" and the size 9 as "9.0".
		FileElement file = ObjectConversionHelper.convertBackUpImageListToFileElementList(Arrays.asList(image), true).get(0);
		assertEquals("Backup/dev1", file.getFileCompletePath());
		assertEquals("null", file.getMetaData());
		assertEquals("9.0", file.getSize());
		// Both a null list and an empty list give an empty result.
		assertTrue(ObjectConversionHelper.convertBackUpImageListToFileElementList(null, true).isEmpty());
		assertTrue(ObjectConversionHelper.convertBackUpImageListToFileElementList(new ArrayList<>(), false).isEmpty());
	}
}
