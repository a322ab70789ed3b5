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
	 * The cloudName overloads set that cloud name on each entry before queueing it.
	 */
	void addFileToTable(SearchIndex searchTable, String cloudName);
	
	void addFilesToTable(List<SearchIndex> searchTables);
	
	void addFilesToTable(List<SearchIndex> searchTables, String cloudName);
	
	InputStream forwardContentSearchRequestToSearchServer(int zallaviaCloudId, String cloudName, Map<String, String> headerMap, 
			MiniCloudElementList cloudElementList, String userName) throws ResourceFunnelException,IOException;

	InputStream forwardFileSearchRequestToSearchServer(int zallaviaCloudId, String cloudName, Map<String, String> headerMap,
			MiniCloudElementList cloudElementList) throws IOException;

	/**
	 * isFile and isCopyPaste are passed on to the search server with the old and new ids.
	 */
	void updateIndexForRenamedFile(int zallaviaCloudId, String cloudName, String newConsId, String newFileName, String oldConsId, boolean isFile, boolean isCopyPaste);

	void updateDeleteFileIndex(int zallaviaCloudId, String cloudName, String oldConsId, String status);

}
