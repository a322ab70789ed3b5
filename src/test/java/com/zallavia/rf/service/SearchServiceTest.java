/*
 * Checks that the search service's add methods put SearchIndex entries on the queue of
 * SearchIndexDao in call order, and that only the forms taking a cloud name overwrite the entry's
 * cloud name; every test reads the DAO from its own freshly loaded context.
 */
package com.zallavia.rf.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zallavia.pcbd.dao.SearchIndexDao;
import com.zallavia.pcbd.domain.SearchIndex;
import com.zallavia.rf.RfContext;

class SearchServiceTest {

	/**
	 * Loaded before and closed after each test; the assertions on the queued list rely on it
	 * holding only the entries added in the current test.
	 */
	private ClassPathXmlApplicationContext context;

	@BeforeEach
	void load() {
		context = RfContext.load();
	}

	@AfterEach
	void close() {
		context.close();
	}

	/**
	 * Only the file name is set, so the cloud name stays null unless the test or the service sets
	 * it.
	 */
	private static SearchIndex index(String fileName) {
		SearchIndex searchIndex = new SearchIndex();
		searchIndex.setFileName(fileName);
		return searchIndex;
	}

	@Test
	void addFilesToTableWithCloudNameQueuesEachEntryForThatCloud() {
		SearchService searchService = context.getBean(SearchService.class);
		searchService.addFilesToTable(Arrays.asList(index("a.txt"), index("b.jpg")), "cloud1");

		List<SearchIndex> queued = context.getBean(SearchIndexDao.class).getIndexedFiles();
		// Order is checked as well: entries come back in the order of the list passed in.
		assertEquals(Arrays.asList("a.txt", "b.jpg"), queued.stream().map(SearchIndex::getFileName).collect(Collectors.toList()));
		assertEquals(Arrays.asList("cloud1", "cloud1"), queued.stream().map(SearchIndex::getCloudName).collect(Collectors.toList()));
	}

	@Test
	void otherFormsQueueEntriesAndOnlyTheCloudNameFormsSetTheCloud() {
		SearchService searchService = context.getBean(SearchService.class);
		SearchIndex own = index("a.txt");
		own.setCloudName("own");
		searchService.addFileToTable(own);
		searchService.addFileToTable(index("b.txt"), "cloud2");
		searchService.addFilesToTable(Arrays.asList(index("c.txt"), index("d.txt")));

		List<SearchIndex> queued = context.getBean(SearchIndexDao.class).getIndexedFiles();
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt", "d.txt"), queued.stream().map(SearchIndex::getFileName).collect(Collectors.toList()));
		// The one-argument forms keep whatever cloud name the entry already carries, so "own"
		// stays and entries without one stay null.
		assertEquals(Arrays.asList("own", "cloud2", null, null), queued.stream().map(SearchIndex::getCloudName).collect(Collectors.toList()));
	}
}
