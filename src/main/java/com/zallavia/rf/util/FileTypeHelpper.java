/*
 * Classifies a file name by the text after its last dot, checking that text against fixed
 * extension lists built once in the static block. The video, audio and image checks compare the
 * extension with its dot and in exact case, so "clip.MP4" is not a video. The supported check
 * drops the dot and upper-cases it, so "scan.pdf" matches "PDF".
 */
package com.zallavia.rf.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class FileTypeHelpper {

	private FileTypeHelpper() {

	}

	/**
	 * These lists hold lower-case entries with a leading dot, and contains() compares with String
	 * equals, so matching is case-sensitive.
	 */
	private static final List<String> videoFileExtenstions = new ArrayList<String>();
	private static final List<String> audioFileExtenstions;
	private static final List<String> imageFileExtenstions;
	private static final List<Object> supportedFileExtensions;
	static {
		videoFileExtenstions.add(".mp4");
		videoFileExtenstions.add(".3gp");
		videoFileExtenstions.add(".ts");
		videoFileExtenstions.add(".mkv");
		videoFileExtenstions.add(".webm");
		videoFileExtenstions.add(".m4v");

		audioFileExtenstions = new ArrayList<String>();
		audioFileExtenstions.add(".wav");
		audioFileExtenstions.add(".mp3");

		imageFileExtenstions = new ArrayList<String>();
		imageFileExtenstions.add(".jpg");
		imageFileExtenstions.add(".jpeg");
		imageFileExtenstions.add(".tiff");
		imageFileExtenstions.add(".png");

		Object[] array = new String[] { "AAI", "ART", "AVI", "AVS", "BMP", "BMP2", "BMP3", "CIM", "CMYK", "CMYKA", "CR2", "CRW",
				"DCR", "DCM", "DCX", "DNG", "DIB", "EMF", "GIF", "ICO", "JPEG", "JP2", "MPEG", "M2V", "MAT", "PSD",
				"PS", "PS2", "PS3", "PSB", "PNG", "PDF", "RGB", "SHTML", "SVG", "TTF", "TXT", "WMF" };

		// Arrays.asList returns a fixed-size list backed by the array, so calling add or remove on
		// it throws UnsupportedOperationException.
		supportedFileExtensions = Arrays.asList(array);

	}

	public static boolean isVideoFile(String fileName) {
		boolean isVideoFile = false;
		// A null name throws NullPointerException here. A name ending in a dot yields the
		// extension ".", which matches no entry.
		int extensionLocation = fileName.lastIndexOf('.');
		if (extensionLocation == -1) {
			return isVideoFile;
		}
		// For "movie.final.mkv" only ".mkv" is taken, because the search uses the last dot.
		String fileExtension = fileName.substring(extensionLocation);

		isVideoFile = videoFileExtenstions.contains(fileExtension);

		return isVideoFile;
	}

	public static boolean isAudioFile(String fileName) {
		boolean isAudioFile = false;
		int extensionLocation = fileName.lastIndexOf('.');
		if (extensionLocation == -1) {
			return isAudioFile;
		}
		String fileExtension = fileName.substring(extensionLocation);

		isAudioFile = audioFileExtenstions.contains(fileExtension);

		return isAudioFile;
	}

	public static boolean isImageFile(String fileName) {
		boolean isImageFile = false;
		int extensionLocation = fileName.lastIndexOf('.');
		if (extensionLocation == -1) {
			return isImageFile;
		}
		String fileExtension = fileName.substring(extensionLocation);

		isImageFile = imageFileExtenstions.contains(fileExtension);

		return isImageFile;
	}

	/**
	 * For "archive.tar.gz" only "GZ" is checked, so the result is false.
	 */
	public static boolean isSupportedFile(String fileName) {
		boolean isSupportedFile = false;
		int extensionLocation = fileName.lastIndexOf('.');
		if (extensionLocation == -1) {
			return isSupportedFile;
		}
		// supported extensions are listed upper case and without the dot
		String fileExtension = fileName.substring(extensionLocation + 1).toUpperCase(Locale.ROOT);

		isSupportedFile = supportedFileExtensions.contains(fileExtension);

		return isSupportedFile;
	}
}
