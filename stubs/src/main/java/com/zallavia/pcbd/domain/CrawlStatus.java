// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.domain;

import java.util.List;
import com.zallavia.paracloud.element.response.CrawlResponseElement;
import org.bson.types.ObjectId;

public class CrawlStatus {

	private ObjectId id;
	private String pollId;
	private String status;
	private long crawlStatusTimestamp;
	private int cloudId;
	private CrawlResponseElement crawlResponseElement;
	private List<SearchIndex> searchIndices;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public String getPollId() {
		return pollId;
	}

	public void setPollId(String pollId) {
		this.pollId = pollId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getCrawlStatusTimestamp() {
		return crawlStatusTimestamp;
	}

	public void setCrawlStatusTimestamp(long crawlStatusTimestamp) {
		this.crawlStatusTimestamp = crawlStatusTimestamp;
	}

	public int getCloudId() {
		return cloudId;
	}

	public void setCloudId(int cloudId) {
		this.cloudId = cloudId;
	}

	public CrawlResponseElement getCrawlResponseElement() {
		return crawlResponseElement;
	}

	public void setCrawlResponseElement(CrawlResponseElement crawlResponseElement) {
		this.crawlResponseElement = crawlResponseElement;
	}

	public List<SearchIndex> getSearchIndices() {
		return searchIndices;
	}

	public void setSearchIndices(List<SearchIndex> searchIndices) {
		this.searchIndices = searchIndices;
	}
}
