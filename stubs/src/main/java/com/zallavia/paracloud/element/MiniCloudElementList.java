// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.element;

import java.util.ArrayList;
import java.util.List;

public class MiniCloudElementList {

	private List<MiniCloudElement> miniCloudElementList = new ArrayList<>();

	public List<MiniCloudElement> getMiniCloudElementList() {
		return miniCloudElementList;
	}

	public void setMiniCloudElementList(List<MiniCloudElement> miniCloudElementList) {
		this.miniCloudElementList = miniCloudElementList;
	}
}
