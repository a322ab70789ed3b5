package com.zallavia.rf.to;

import java.util.List;

import com.zallavia.paracloud.element.response.CrawlResponseElement;
import com.zallavia.pcbd.domain.SearchIndex;

/**
 * Pairs a crawl response element with the search indexes the crawl updated.
 */
public class CrawlResponseAndUpdatedSearchIndexTO {

	private CrawlResponseElement crawlResponseElement;

	private List<SearchIndex> searchIndexs;

	/**
	 * @return the crawlResponseElement
	 */
	public CrawlResponseElement getCrawlResponseElement() {
		return crawlResponseElement;
	}

	/**
	 * @param crawlResponseElement
	 *            the crawlResponseElement to set
	 */
	public void setCrawlResponseElement(CrawlResponseElement crawlResponseElement) {
		this.crawlResponseElement = crawlResponseElement;
	}

	/**
	 * @return the searchIndexs
	 */
	public List<SearchIndex> getSearchIndexs() {
		return searchIndexs;
	}

	/**
	 * @param searchIndexs
	 *            the searchIndexs to set
	 */
	public void setSearchIndexs(List<SearchIndex> searchIndexs) {
		this.searchIndexs = searchIndexs;
	}

}
