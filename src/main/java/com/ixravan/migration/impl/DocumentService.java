/*
 * Answers document queries by passing them to the database client that connect creates, so connect
 * must run before any call. The user and role permission lookups swallow a SQLException and return
 * null. File content is read straight from a local path, with no database involved.
 */
package com.ixravan.migration.impl;

import com.ixravan.srv.DocumentSrv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Document SRV to return documents info
 * 
 */
public class DocumentService extends ClientBase implements DocumentSrv {
	private static Logger log = LoggerFactory.getLogger(DocumentService.class);
	
	@Override
	public List getChildrenDocuments(String path) {
		return getClient().getDocuments(path);
	}
	
	/**
	 * If the query throws SQLException, the error is logged and null is returned, so a caller can
	 * get null as well as a map.
	 */
	@Override
	public Map getGrantedUsers(int id) {
		Map map = null;
		try {
			map = getClient().getDocumentUserPermissions(id);
		} catch (SQLException e) {
			log.error("getGrantedUsers", e);
		}
		return map;
	}
	
	@Override
	public Map getGrantedRoles(int id) {
		Map map = null;
		try {
			map = getClient().getDocumentGroupPermissions(id);
		} catch (SQLException e) {
			log.error("getGrantedRoles", e);
		}
		return map;
	}
	
	@Override
	public int countTotalDocuments() {
		return getClient().countDocuments();
	}
	
	@Override
	public InputStream getFileInputStream(String pathVersion) throws FileNotFoundException {
		// Opens the path on the local file system and throws FileNotFoundException if it is
		// missing or unreadable. The caller must close the stream.
		return new FileInputStream(new File(pathVersion));
	}
}
