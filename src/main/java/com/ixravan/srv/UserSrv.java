/*
 * Contract for writing user data into an output directory.
 */
package com.ixravan.srv;

import java.io.IOException;
import java.sql.SQLException;

public interface UserSrv {
	void generateUserData(String systemPath) throws SQLException, IOException;
}
