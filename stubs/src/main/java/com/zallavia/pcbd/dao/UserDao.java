// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.domain.SyncPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao {

	private final Map<Integer, List<User>> users = new HashMap<>();
	private final Map<Integer, List<SyncPolicy>> policies = new HashMap<>();

	public synchronized User getUserByName(int cloudId, String userName) {
		for (User user : users.getOrDefault(cloudId, new ArrayList<>())) {
			if (userName != null && userName.equals(user.getUserName())) {
				return user;
			}
		}
		return null;
	}

	/** The user whose email equals email (ignoring case), or null. */
	public synchronized User getUserDetailsForEmail(int cloudId, String email) {
		for (User user : users.getOrDefault(cloudId, new ArrayList<>())) {
			if (email != null && email.equalsIgnoreCase(user.getEmail())) {
				return user;
			}
		}
		return null;
	}

	public synchronized SyncPolicy getSyncPolicyByPolicyName(int cloudId, String policyName) {
		for (SyncPolicy policy : policies.getOrDefault(cloudId, new ArrayList<>())) {
			if (policyName != null && policyName.equals(policy.getPolicyName())) {
				return policy;
			}
		}
		return null;
	}

	public synchronized void addUser(int cloudId, User user) {
		users.computeIfAbsent(cloudId, k -> new ArrayList<>()).add(user);
	}

	public synchronized void addSyncPolicy(int cloudId, SyncPolicy policy) {
		policies.computeIfAbsent(cloudId, k -> new ArrayList<>()).add(policy);
	}
}
