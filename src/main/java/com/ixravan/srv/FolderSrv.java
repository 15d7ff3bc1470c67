/*
 * Contract for folder lookups: the child folders of a path, a folder by path, String-keyed user
 * and role permission maps, and a total count.
 */
package com.ixravan.srv;

import com.ixravan.bean.Folder;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface FolderSrv {
	List<Folder> getChildrenFolders(String currentFolderPath) throws SQLException, ParseException;
	
	Folder findFolderByPath(String path) throws SQLException;
	
	Map<String, Integer> getGrantedUsers(String path);
	
	Map<String, Integer> getGrantedRoles(String path);
	
	int countTotalFolders() throws SQLException;
}
