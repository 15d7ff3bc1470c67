/*
 * Passes folder queries to the database client that connect creates; before connect, getClient
 * returns null and any call here throws NullPointerException. Child listing, lookup by path and
 * counting go straight through. The permission lookups log a SQLException and return null.
 */
package com.ixravan.migration.impl;

import com.ixravan.bean.Folder;
import com.ixravan.srv.FolderSrv;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Folder SRV to return folders info
 * 
 */
public class FolderService extends ClientBase implements FolderSrv {
	private static Logger log = LoggerFactory.getLogger(FolderService.class);
	
	@Override
	public List getChildrenFolders(String rootFolderPath) {
		return getClient().getChildFolders(rootFolderPath);
	}
	
	@Override
	public Folder findFolderByPath(String path) {
		return getClient().getFolder(path);
	}
	
	/**
	 * The map stays null when the query throws, so a null result here means the query failed.
	 */
	@Override
	public Map getGrantedUsers(String path) {
		Map map = null;
		try {
			map = getClient().getFolderUserPermissions(path);
		} catch (SQLException e) {
			log.error("getGrantedUSers", e);
		}
		return map;
	}
	
	@Override
	public Map getGrantedRoles(String path) {
		Map map = null;
		try {
			map = getClient().getFolderGroupPermissions(path);
		} catch (SQLException e) {
			log.error("getGrantedRoles", e);
		}
		return map;
	}
	
	@Override
	public int countTotalFolders() {
		return getClient().countFolders();
	}
}
