// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.UserSyncOverView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Users' sync overviews per cloud id. Saving replaces the stored overview that is the same object or has the
 * same (non-null) user name, else adds it.
 */
public class UserSyncOverViewDao {

	private final Map<Integer, List<UserSyncOverView>> overviews = new HashMap<>();

	public synchronized void saveUserSyncOverViewToDB(int cloudId, UserSyncOverView userSyncOverView) {
		List<UserSyncOverView> list = overviews.computeIfAbsent(cloudId, k -> new ArrayList<>());
		for (int i = 0; i < list.size(); i++) {
			UserSyncOverView stored = list.get(i);
			if (stored == userSyncOverView || (stored.getUserName() != null
					&& stored.getUserName().equals(userSyncOverView.getUserName()))) {
				list.set(i, userSyncOverView);
				return;
			}
		}
		list.add(userSyncOverView);
	}

	/** Plain read: every overview saved for the cloud id. */
	public synchronized List<UserSyncOverView> getAll(int cloudId) {
		return new ArrayList<>(overviews.getOrDefault(cloudId, new ArrayList<>()));
	}
}
