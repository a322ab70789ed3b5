package com.zallavia.rf.service;

import com.zallavia.pcbd.domain.Device;

import java.io.BufferedInputStream;
import java.util.List;

/**
 * Both downloadFile overloads exist; the five-argument form picks a specific revision and returns
 * a stream.
 */
public interface DownloadService {

	List<Object> downloadFile(int cloudId, String cloudName, String clientUuid,
			Device device);

	List<Object> downloadDODFile(int cloudId, String cloudName, String fileId,
			Device device);

	BufferedInputStream downloadFile(int cloudId, String cloudName, String userName, String clientUuid,
			String revisionId);

}
