// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.DeleteTaskHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

/** Records of successful delete runs, per cloud id, in the order saved (the cloud name is not used). */
public class DeleteTaskHistoryDao {

	private final Map<Integer, List<DeleteTaskHistory>> histories = new HashMap<>();

	public synchronized void saveSuccessfulDeleteOperation(int cloudId, String cloudName,
			DeleteTaskHistory deleteTaskHistory) {
		if (deleteTaskHistory.getId() == null) {
			deleteTaskHistory.setId(new ObjectId());
		}
		histories.computeIfAbsent(cloudId, k -> new ArrayList<>()).add(deleteTaskHistory);
	}

	/** Plain read: every delete run saved for the cloud id. */
	public synchronized List<DeleteTaskHistory> getAll(int cloudId) {
		return new ArrayList<>(histories.getOrDefault(cloudId, new ArrayList<>()));
	}
}
