// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.CrawlStatus;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.types.ObjectId;

/** Crawl statuses kept by cloud id and poll id; saving a status replaces the one of the same poll id. */
public class CrawlStatusDAO {

	private final Map<String, CrawlStatus> statuses = new LinkedHashMap<>();

	public synchronized void saveCrawlStatusToDB(int cloudId, String cloudName, CrawlStatus crawlStatus) {
		if (crawlStatus.getId() == null) {
			crawlStatus.setId(new ObjectId());
		}
		crawlStatus.setCloudId(cloudId);
		statuses.put(cloudId + "/" + crawlStatus.getPollId(), crawlStatus);
	}

	public synchronized CrawlStatus getCrawlResult(int cloudId, String cloudName, String pollId) {
		return statuses.get(cloudId + "/" + pollId);
	}

	public synchronized String getCrawlStatus(int cloudId, String cloudName, String pollId) {
		CrawlStatus crawlStatus = statuses.get(cloudId + "/" + pollId);
		return crawlStatus == null ? null : crawlStatus.getStatus();
	}

	/** Removes the cloud's statuses whose crawlStatusTimestamp is before the given time. */
	public synchronized void deleteCrawlStatusListBeforeTimestamp(int cloudId, long timestamp) {
		statuses.values().removeIf(s -> s.getCloudId() == cloudId && s.getCrawlStatusTimestamp() < timestamp);
	}
}
