/*
 * Contract for writing role data into an output directory.
 */
package com.ixravan.srv;

import java.io.IOException;
import java.sql.SQLException;

public interface RoleSrv {
	void generateRoleData(String systemPath) throws SQLException, IOException;
}
