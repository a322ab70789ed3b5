/*
 * Defines a one-method contract that turns a crawled device element, with its cloud, mini cloud
 * and device context, into a crawl response with an updated search index.
 */
package com.zallavia.rf.delegate;

import com.zallavia.paracloud.element.CrawlDeviceElement;
import com.zallavia.paracloud.element.MiniCloudElement;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.rf.to.CrawlResponseAndUpdatedSearchIndexTO;

import java.util.List;

/**
 * Having a single abstract method lets callers supply an implementation as a lambda or method
 * reference.
 */
@FunctionalInterface
public interface CrawlDelegateService {

	CrawlResponseAndUpdatedSearchIndexTO findDeltaDifference(int cloudId, String cloudName,
			Cloud cloud, CrawlDeviceElement crawlDeviceElement, String miniCloudName, String miniCloudId, Device device, List<MiniCloudElement> allMiniCloudElements, boolean isMobileDevice);
	
}
