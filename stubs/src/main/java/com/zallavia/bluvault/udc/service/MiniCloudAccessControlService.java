// Stand-in for the maker's com.zallavia.bluvault library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.bluvault.udc.service;

import com.zallavia.pcbd.domain.MiniCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiniCloudAccessControlService {

	private final Map<Integer, List<MiniCloud>> clouds = new HashMap<>();

	/** The mini cloud of the cloud whose name equals name (ignoring case), or null. */
	public synchronized MiniCloud getMiniCloudByName(int cloudId, String name) {
		for (MiniCloud miniCloud : clouds.getOrDefault(cloudId, new ArrayList<>())) {
			if (name != null && name.equalsIgnoreCase(miniCloud.getMiniCloudName())) {
				return miniCloud;
			}
		}
		return null;
	}

	public synchronized void add(int cloudId, MiniCloud miniCloud) {
		clouds.computeIfAbsent(cloudId, k -> new ArrayList<>()).add(miniCloud);
	}
}
