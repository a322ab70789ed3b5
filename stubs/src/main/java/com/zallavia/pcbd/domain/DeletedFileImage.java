// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.domain;

import org.bson.types.ObjectId;

public class DeletedFileImage {

	private ObjectId id;
	private ConsolidatedImage consolidatedImageFK;

	public ObjectId getId() {
		return id;
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public ConsolidatedImage getConsolidatedImageFK() {
		return consolidatedImageFK;
	}

	public void setConsolidatedImageFK(ConsolidatedImage consolidatedImageFK) {
		this.consolidatedImageFK = consolidatedImageFK;
	}
}
