// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.dao;

import com.zallavia.pcbd.domain.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDao {

	private final Map<Integer, List<Device>> devices = new HashMap<>();

	public synchronized Device getDeviceInfoByUUID(int cloudId, String cloudName, String deviceUUID) {
		for (Device device : devices.getOrDefault(cloudId, new ArrayList<>())) {
			if (deviceUUID != null && deviceUUID.equals(device.getDeviceUUID())) {
				return device;
			}
		}
		return null;
	}

	public synchronized void addDevice(int cloudId, String cloudName, Device device) {
		devices.computeIfAbsent(cloudId, k -> new ArrayList<>()).add(device);
	}
}
