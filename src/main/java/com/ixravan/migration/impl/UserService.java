/*
 * Dumps the database client's user insert statements into users.sql inside dirPath, each followed
 * by a newline.
 */
package com.ixravan.migration.impl;

import com.ixravan.srv.UserSrv;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;

/**
 * 
 * Generate statements to user insertion of database
 * 
 */
public class UserService extends ClientBase implements UserSrv {
	@Override
	public void generateUserData(String dirPath) throws SQLException, IOException {
		List<String> users = getClient().getUserInsertStatements();
		File file = new File(dirPath + File.separator + "users.sql");
		// An existing users.sql is overwritten, not appended to. A missing dirPath throws
		// IOException here.
		file.createNewFile();
		PrintWriter pw = new PrintWriter(file);
		
		for (String statement : users) {
			pw.write(statement + "\n");
		}
		pw.flush();
		pw.close();
	}
}
