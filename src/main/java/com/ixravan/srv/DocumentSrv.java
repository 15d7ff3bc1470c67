/*
 * Contract for document lookups: the child documents of a folder path, String-keyed user and role
 * permission maps per document id, a total count, and streams of stored files.
 */
package com.ixravan.srv;

import com.ixravan.bean.Document;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface DocumentSrv {
	List<Document> getChildrenDocuments(String currentFolderPath) throws SQLException, ParseException;
	
	Map<String, Integer> getGrantedUsers(int id);
	
	Map<String, Integer> getGrantedRoles(int id);
	
	int countTotalDocuments() throws SQLException;
	
	InputStream getFileInputStream(String pathVersion) throws IOException;
}
