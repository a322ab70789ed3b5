/*
 * Declares one search operation, usable as a lambda, that returns the file elements matching the
 * given query map for a cloud, flag, mini cloud list and user, and may throw
 * ResourceFunnelException.
 */
package com.zallavia.rf.service;

import com.zallavia.paracloud.element.FileElement;
import com.zallavia.paracloud.element.MiniCloudElementList;
import com.zallavia.rf.exception.ResourceFunnelException;

import java.util.List;
import java.util.Map;

@FunctionalInterface
public interface DBSearchService {
    List<FileElement> searchForFiles(int zallaviaCloudId,String flag, Map<String,String> queryObjects, MiniCloudElementList miniCloudElementList, String userUuid) throws ResourceFunnelException;
}
