/*
 * Checks that video, audio and image detection looks only at the lowercase extension after the
 * last dot, so upper case, an extra trailing extension or a name with no dot all fail, while
 * ".png" alone counts. isSupportedFile ignores case, and "Scan.Tiff.GIF" passes only on its last
 * extension, but a trailing dot or no dot fails.
 */
package com.zallavia.rf.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FileTypeHelpperTest {

	@Test
	void kindsComeFromTheLowerCaseExtensionAfterTheLastDot() {
		assertTrue(FileTypeHelpper.isVideoFile("clip.mp4"));
		assertTrue(FileTypeHelpper.isVideoFile("my.holiday.mkv"));
		assertTrue(FileTypeHelpper.isAudioFile("voice.wav"));
		assertTrue(FileTypeHelpper.isImageFile("photo.jpeg"));
		assertTrue(FileTypeHelpper.isImageFile(".png"));

		assertFalse(FileTypeHelpper.isVideoFile("clip.MP4"));
		assertFalse(FileTypeHelpper.isImageFile("photo.JPG"));
		assertFalse(FileTypeHelpper.isImageFile("photo.jpg.txt"));
		assertFalse(FileTypeHelpper.isImageFile("jpg"));
		assertFalse(FileTypeHelpper.isAudioFile("clip.mp4"));
		assertFalse(FileTypeHelpper.isVideoFile("voice.wav"));
	}

	@Test
	void supportedFilesIgnoreCase() {
		assertTrue(FileTypeHelpper.isSupportedFile("report.pdf"));
		assertTrue(FileTypeHelpper.isSupportedFile("Scan.Tiff.GIF"));
		assertTrue(FileTypeHelpper.isSupportedFile("notes.txt"));

		assertFalse(FileTypeHelpper.isSupportedFile("pdf"));
		assertFalse(FileTypeHelpper.isSupportedFile("archive.zip"));
		assertFalse(FileTypeHelpper.isSupportedFile("report.pdf."));
	}
}
