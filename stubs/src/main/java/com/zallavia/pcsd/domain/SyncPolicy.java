// Stand-in for the maker's com.zallavia.pcsd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcsd.domain;

public class SyncPolicy {

	private String policyName;
	private String dedup;

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getDedup() {
		return dedup;
	}

	public void setDedup(String dedup) {
		this.dedup = dedup;
	}
}
