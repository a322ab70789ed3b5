// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.element;

import java.util.ArrayList;
import java.util.List;

public class FileRenamedListElement {

	private List<RenamedElement> fileElementList = new ArrayList<>();

	public List<RenamedElement> getFileElementList() {
		return fileElementList;
	}

	public void setFileElementList(List<RenamedElement> fileElementList) {
		this.fileElementList = fileElementList;
	}
}
