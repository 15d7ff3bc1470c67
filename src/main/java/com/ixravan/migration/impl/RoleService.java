/*
 * Writes each role insert statement from the database client into roles.sql under the given
 * directory, one statement per line.
 */
package com.ixravan.migration.impl;

import com.ixravan.srv.RoleSrv;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;

/**
 * 
 * Generate statements to role insertion of database
 * 
 */
public class RoleService extends ClientBase implements RoleSrv {
	
	@Override
	public void generateRoleData(String systemPath) throws SQLException, IOException {
		List<String> roles = getClient().getRoleInsertStatements();
		File file = new File(systemPath + File.separator + "roles.sql");
		// If the file already exists, createNewFile does nothing and PrintWriter truncates it. If
		// the directory is missing, this throws IOException.
		file.createNewFile();
		PrintWriter pw = new PrintWriter(file);
		
		for (String statement : roles) {
			pw.write(statement + "\n");
		}
		pw.flush();
		pw.close();
	}
}
