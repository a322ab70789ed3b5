// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.DeviceCrawlHistory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.bson.types.ObjectId;

/**
 * Crawl histories of each cloud (cloud id and cloud name), kept by id. Lookups are per device (regID) and
 * mini cloud id ("0" for the root); where several histories fit, the one with the latest server crawl time wins.
 */
public class DeviceCrawlHistoryDao {

	private record Row(int cloudId, String cloudName, DeviceCrawlHistory history) {
	}

	private final Map<ObjectId, Row> rows = new LinkedHashMap<>();

	public synchronized void registerDeviceForCrawl(int cloudId, String cloudName, DeviceCrawlHistory history) {
		if (history.getId() == null) {
			history.setId(new ObjectId());
		}
		rows.put(history.getId(), new Row(cloudId, cloudName, history));
	}

	/** The history this device stored for the mini cloud with the client crawl time it sent. */
	public DeviceCrawlHistory getServerDetailsForTimeStamp(int cloudId, String cloudName, String clientCrawlTime,
			String regID, String miniCloudId) {
		return latest(cloudId, cloudName, regID, miniCloudId,
				h -> clientCrawlTime != null && clientCrawlTime.equals(h.getClientCrawlTime()));
	}

	/** The device's latest history for the mini cloud whose server crawl time is not the given one. */
	public DeviceCrawlHistory getLastServerDetailExcludingCurrentTimeStamp(int cloudId, String cloudName,
			long serverCrawlTime, String regID, String miniCloudId) {
		return latest(cloudId, cloudName, regID, miniCloudId, h -> h.getServerCrawlTime() != serverCrawlTime);
	}

	/** The device's latest history for the mini cloud id (given as a number, e.g. 0 for the root). */
	public DeviceCrawlHistory getServerLastCrawlServerTimeStampForRegID(int cloudId, String cloudName, String regID,
			int miniCloudId) {
		return latest(cloudId, cloudName, regID, String.valueOf(miniCloudId), h -> true);
	}

	private synchronized DeviceCrawlHistory latest(int cloudId, String cloudName, String regID, String miniCloudId,
			Predicate<DeviceCrawlHistory> test) {
		DeviceCrawlHistory best = null;
		for (Row row : rows.values()) {
			DeviceCrawlHistory h = row.history();
			if (row.cloudId() == cloudId && Objects.equals(row.cloudName(), cloudName)
					&& Objects.equals(regID, h.getRegID()) && Objects.equals(miniCloudId, h.getMiniCloudId())
					&& test.test(h) && (best == null || h.getServerCrawlTime() >= best.getServerCrawlTime())) {
				best = h;
			}
		}
		return best;
	}
}
