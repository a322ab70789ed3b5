// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.UsersSharedFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

public class UsersSharedFileDao {

	private final Map<Integer, List<UsersSharedFile>> clouds = new HashMap<>();

	/** Entries whose sharedFileId equals the given record id. */
	public synchronized List<UsersSharedFile> getAllUsersSharedFile(int cloudId, ObjectId sharedFileId) {
		List<UsersSharedFile> result = new ArrayList<>();
		for (UsersSharedFile file : list(cloudId)) {
			if (sharedFileId != null && sharedFileId.equals(file.getSharedFileId())) {
				result.add(file);
			}
		}
		return result;
	}

	public synchronized void removeUserSharedFile(int cloudId, UsersSharedFile usersSharedFile) {
		list(cloudId).removeIf(file -> file.getId() != null && file.getId().equals(usersSharedFile.getId()));
	}

	public synchronized void saveUsersSharedFile(int cloudId, UsersSharedFile usersSharedFile) {
		if (usersSharedFile.getId() == null) {
			usersSharedFile.setId(new ObjectId());
		}
		removeUserSharedFile(cloudId, usersSharedFile);
		list(cloudId).add(usersSharedFile);
	}

	private List<UsersSharedFile> list(int cloudId) {
		return clouds.computeIfAbsent(cloudId, k -> new ArrayList<>());
	}
}
