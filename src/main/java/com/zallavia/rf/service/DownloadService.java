package com.zallavia.rf.service;

import com.zallavia.pcbd.domain.Device;

import java.io.BufferedInputStream;
import java.util.List;

/**
 * Both downloadFile overloads exist; the five-argument form takes the folder path and the file
 * name apart and returns only a stream.
 */
public interface DownloadService {

	List<Object> downloadFile(int cloudId, String cloudName, String relativePath,
			Device device);

	List<Object> downloadDODFile(int cloudId, String cloudName, String relativePath,
			Device device);

	BufferedInputStream downloadFile(int cloudId, String userName, String cloudName, String relativePath,
			String fileName);

}
