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
 * findDeltaDifferenceAsync, then query status and result by the same cloud and pollId.
 */
public interface CrawlDelegateServiceAsync {
	/**
	 * Runs on a Spring task executor only when invoked through the proxy, so callers return before
	 * the delta is ready.
	 */
	@Async
	void findDeltaDifferenceAsync(int cloudId, String cloudName, Cloud cloud,
			List<CrawlDeviceElement> crawlDeviceElements, Device device,
			List<MiniCloudElement> miniCloudElements, boolean isMobileDevice, String pollId);
	String getDeltaStatus(int cloudId, String cloudName, String pollId);
	CrawlResponseAndUpdatedSearchIndexTO getDeltaResult(int cloudId, String cloudName, String pollId);
	void saveCrawlStatus(int cloudId, String cloudName, String pollId, long crawlStatusTimestamp);
	void deleteCrawlStatusListBeforeTimestamp(int cloudId, long timestamp);
	
}
