package com.zallavia.rf.delegate;

import com.zallavia.paracloud.element.CrawlDeviceElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.rf.to.CrawlResponseAndUpdatedSearchIndexTO;

import java.util.List;

import org.springframework.scheduling.annotation.Async;

/**
 * Splits a crawl into an asynchronous delta computation and later polling; callers start work with
 * findDeltaDifferenceAsync, then query status and result by the same user, device and crawlId.
 */
public interface CrawlDelegateServiceAsync {
	/**
	 * Runs on a Spring task executor only when invoked through the proxy, so callers return before
	 * the delta is ready.
	 */
	@Async
	void findDeltaDifferenceAsync(int pbUserId, String confId, Cloud cloud,
			List<CrawlDeviceElement> crawlDeviceElement, Device device,
			List<MiniCloudElement> zallaviaFileElement, boolean fullCrawl, String crawlId);
	String getDeltaStatus(int pbUserId, String deviceUid, String crawlId);
	CrawlResponseAndUpdatedSearchIndexTO getDeltaResult(int pbUserId, String deviceUid, String crawlId);
	void saveCrawlStatus(int pbUserId, String confId, String deviceUid, long count);
	void deleteCrawlStatusListBeforeTimestamp(int pbUserId, long timestamp);
	
}
