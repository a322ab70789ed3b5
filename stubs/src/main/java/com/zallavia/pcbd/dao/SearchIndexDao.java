// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.DeletedSearchIndex;
import com.zallavia.pcbd.domain.SearchIndex;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;

/** Two queues: files to index and indexes to delete. */
public class SearchIndexDao {

	private final List<SearchIndex> indexedFiles = new ArrayList<>();
	private final List<DeletedSearchIndex> deleteIndexes = new ArrayList<>();

	public synchronized void addFileToBeIndexed(SearchIndex searchIndex) {
		if (searchIndex.getId() == null) {
			searchIndex.setId(new ObjectId());
		}
		indexedFiles.add(searchIndex);
	}

	public synchronized void addDeleteIndex(DeletedSearchIndex deletedSearchIndex) {
		if (deletedSearchIndex.getId() == null) {
			deletedSearchIndex.setId(new ObjectId());
		}
		deleteIndexes.add(deletedSearchIndex);
	}

	public synchronized List<SearchIndex> getIndexedFiles() {
		return new ArrayList<>(indexedFiles);
	}

	public synchronized List<DeletedSearchIndex> getDeleteIndexes() {
		return new ArrayList<>(deleteIndexes);
	}
}
