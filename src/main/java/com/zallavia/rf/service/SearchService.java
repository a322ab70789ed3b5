package com.zallavia.rf.service;

import com.zallavia.paracloud.element.MiniCloudElementList;
import com.zallavia.pcbd.domain.SearchIndex;
import com.zallavia.rf.exception.ResourceFunnelException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Keeps the search index up to date and forwards search requests to a search server.
 */
public interface SearchService {

	void addFileToTable(SearchIndex searchTable);
	
	/**
	 * The orgName overloads target an organisation, while the others do not take one.
	 */
	void addFileToTable(SearchIndex searchTable, String orgName);
	
	void addFilesToTable(List<SearchIndex> searchTables);
	
	void addFilesToTable(List<SearchIndex> searchTables, String orgName);
	
	InputStream forwardContentSearchRequestToSearchServer(int zallaviaCloudId, String cloudName, Map<String, String> queryObject, 
			MiniCloudElementList miniCloudElement, String localEncodedPassword) throws ResourceFunnelException,IOException;

	InputStream forwardFileSearchRequestToSearchServer(int zallaviaCloudId, String cloudName, Map<String, String> queryObject,
			MiniCloudElementList miniCloudElement) throws IOException;

	/**
	 * isRename and isFolder decide how entries under the old name are rewritten.
	 */
	void updateIndexForRenamedFile(int zallaviaCloudId, String cloudName, String userName, String originalName, String newName, boolean isFolder, boolean isRename);

	void updateDeleteFileIndex(int zallaviaCloudId, String cloudName, String userName, String path);

}
