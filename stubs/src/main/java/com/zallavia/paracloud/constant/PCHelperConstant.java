// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.constant;

public class PCHelperConstant {

	public static enum REVISION_STATUS {
		ADDED, MODIFIED, DELETED, RESTORED
	}

	private static final String TMP = System.getProperty("java.io.tmpdir") + "/zallavia/";

	/** Folder base of a cloud: &lt;zallavia.folder.basepath&gt;/&lt;cloudName&gt;/ (ends with "/"). */
	public static String getPropertyFileValueZallaviaFolderBasePath(String cloudName) {
		return cloudPath("zallavia.folder.basepath", TMP + "folder/", cloudName);
	}

	/** Thumbnails base of a cloud: &lt;zallavia.thumbnails.basepath&gt;/&lt;cloudName&gt;/ (ends with "/"). */
	public static String getPropertyFileValueZallaviaThumbnailsBasePath(String cloudName) {
		return cloudPath("zallavia.thumbnails.basepath", TMP + "thumbnails/", cloudName);
	}

	/** Backup folder base of a cloud: &lt;zallavia.backup.basepath&gt;/&lt;cloudName&gt;/ (ends with "/"). */
	public static String getPropertyFileValueZallaviaBackupFolderBasePath(String cloudName) {
		return cloudPath("zallavia.backup.basepath", TMP + "backup/", cloudName);
	}

	/** Search server URL (ends with "/"). */
	public static String getPropertyFileValueSolrBaseUrl() {
		return withSlash(System.getProperty("zallavia.search.url", "http://localhost:8983/solr/"));
	}

	public static boolean isOnlySyncFromEndpoint() {
		return Boolean.parseBoolean(System.getProperty("zallavia.onlySyncFromEndpoint", "false"));
	}

	private static String cloudPath(String property, String defaultValue, String cloudName) {
		String base = withSlash(System.getProperty(property, defaultValue));
		if (cloudName == null || cloudName.isEmpty()) {
			return base;
		}
		return base + cloudName + "/";
	}

	private static String withSlash(String path) {
		return path.endsWith("/") ? path : path + "/";
	}
}
