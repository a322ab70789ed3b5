package com.zallavia.rf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the shipped service beans with the stand-in DAO beans, as a caller would, with the folder,
 * thumbnails and backup base paths pointed at a new temporary folder.
 */
public final class RfContext {

	private RfContext() {
	}

	public static Path baseDir;

	public static ClassPathXmlApplicationContext load() {
		try {
			baseDir = Files.createTempDirectory("rf-test");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("zallavia.folder.basepath", baseDir.resolve("folder").toString());
		System.setProperty("zallavia.thumbnails.basepath", baseDir.resolve("thumbnails").toString());
		System.setProperty("zallavia.backup.basepath", baseDir.resolve("backup").toString());
		return new ClassPathXmlApplicationContext("rf-services.xml", "rf-stubs.xml");
	}
}
