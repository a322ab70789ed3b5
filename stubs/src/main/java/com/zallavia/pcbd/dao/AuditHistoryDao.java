// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.AuditHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

/** Audit entries kept per cloud id, in the order saved. */
public class AuditHistoryDao {

	private final Map<Integer, List<AuditHistory>> audits = new HashMap<>();

	public synchronized void saveAudit(int cloudId, String cloudName, AuditHistory auditHistory) {
		if (auditHistory.getId() == null) {
			auditHistory.setId(new ObjectId());
		}
		audits.computeIfAbsent(cloudId, k -> new ArrayList<>()).add(auditHistory);
	}

	/** Plain read: every audit entry saved for the cloud id. */
	public synchronized List<AuditHistory> getAll(int cloudId) {
		return new ArrayList<>(audits.getOrDefault(cloudId, new ArrayList<>()));
	}
}
