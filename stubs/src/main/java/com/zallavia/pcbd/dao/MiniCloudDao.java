// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.MiniCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

public class MiniCloudDao {

	private final Map<Integer, List<MiniCloud>> clouds = new HashMap<>();

	/** The mini cloud of the cloud whose name equals mcName (ignoring case), or null. */
	public synchronized MiniCloud getMiniCloudByName(int cloudId, String cloudName, String mcName) {
		for (MiniCloud miniCloud : list(cloudId)) {
			if (mcName != null && mcName.equalsIgnoreCase(miniCloud.getMiniCloudName())) {
				return miniCloud;
			}
		}
		return null;
	}

	public synchronized MiniCloud getMiniCloudByID(int cloudId, String cloudName, ObjectId id) {
		for (MiniCloud miniCloud : list(cloudId)) {
			if (id != null && id.equals(miniCloud.getId())) {
				return miniCloud;
			}
		}
		return null;
	}

	public synchronized void add(int cloudId, String cloudName, MiniCloud miniCloud) {
		if (miniCloud.getId() == null) {
			miniCloud.setId(new ObjectId());
		}
		list(cloudId).add(miniCloud);
	}

	private List<MiniCloud> list(int cloudId) {
		return clouds.computeIfAbsent(cloudId, k -> new ArrayList<>());
	}
}
