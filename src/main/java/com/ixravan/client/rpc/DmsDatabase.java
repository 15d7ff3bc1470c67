/*
 * JDBC access to a Knowledge Tree MySQL database over one connection that the constructor opens
 * and every query method shares. It reads child folders and single folders by full path and builds
 * Document beans with version lists from joined content and metadata version rows. It sums user
 * and group grants into permission bit masks, generates SQL insert statements for users and roles,
 * and counts folders and documents. Path lookups treat a null or empty path as "full_path is
 * null". Checked exceptions escape undeclared through @SneakyThrows.
 */
package com.ixravan.client.rpc;

import com.ixravan.ExporterConstants;
import com.ixravan.bean.Document;
import com.ixravan.bean.Folder;
import com.ixravan.bean.Version;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public final class DmsDatabase {

	/**
	 * Parses the created and version_created columns, which are read as text in this pattern; text
	 * in another shape throws ParseException.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Opened by the constructor and used by every query; nothing in this class closes it.
	 */
	private Connection connection;

	/**
	 * Expands each group grant on the folder to every member user through users_groups_link. The
	 * distinct row set keeps one row per username and permission name, so a user reached through
	 * two groups still contributes each permission once to the summed mask.
	 */
	private String folderUserPermissionsSql = "select DISTINCT(u.username), p.name from permissions p "
			+ "inner join permission_assignments pa on p.id = pa.permission_id "
			+ "inner join permission_descriptors pd on pa.permission_descriptor_id = pd.id "
			+ "inner join permission_descriptor_groups pdg on pd.id = pdg.descriptor_id "
			+ "inner join groups_lookup gl on pdg.group_id = gl.id "
			+ "inner join permission_objects po on pa.permission_object_id = po.id "
			+ "inner join folders f on po.id = f.permission_object_id "
			+ "inner join users_groups_link ugl on gl.id = ugl.group_id "
			+ "inner join users u on ugl.user_id = u.id "
			+ "where f.full_path = ? order by u.username";

	/**
	 * Group counterpart of the folder query, with spaces in group names replaced by underscores in
	 * both the selected name and the ordering.
	 */
	private String folderGroupPermissionsSql = "select distinct(replace(gl.name,' ', '_' )), p.name from permissions p "
			+ "inner join permission_assignments pa on p.id = pa.permission_id "
			+ "inner join permission_descriptors pd on pa.permission_descriptor_id = pd.id "
			+ "inner join permission_descriptor_groups pdg on pd.id = pdg.descriptor_id "
			+ "inner join groups_lookup gl on pdg.group_id = gl.id "
			+ "inner join permission_objects po on pa.permission_object_id = po.id "
			+ "inner join folders f on po.id = f.permission_object_id "
			+ "where f.full_path = ? order by replace(gl.name,' ', '_' )";


	/**
	 * The filter is on the document's id, so each document gets only its own grants.
	 */
	private String documentUserPermissionsSql = "select DISTINCT(u.username), p.name from permissions p "
			+ "inner join permission_assignments pa on p.id = pa.permission_id "
			+ "inner join permission_descriptors pd on pa.permission_descriptor_id = pd.id "
			+ "inner join permission_descriptor_groups pdg on pd.id = pdg.descriptor_id "
			+ "inner join groups_lookup gl on pdg.group_id = gl.id "
			+ "inner join permission_objects po on pa.permission_object_id = po.id "
			+ "inner join documents d on po.id = d.permission_object_id "
			+ "inner join folders f on f.id = d.folder_id "
			+ "inner join users_groups_link ugl on gl.id = ugl.group_id "
			+ "inner join users u on ugl.user_id = u.id "
			+ "where d.id = ? order by u.username";

	/**
	 * Document counterpart of the group query, filtered by document id rather than by folder path.
	 */
	private String documentGroupPermissionsSql = "select distinct(replace(gl.name,' ', '_' )), p.name from permissions p "
			+ "inner join permission_assignments pa on p.id = pa.permission_id "
			+ "inner join permission_descriptors pd on pa.permission_descriptor_id = pd.id "
			+ "inner join permission_descriptor_groups pdg on pd.id = pdg.descriptor_id "
			+ "inner join groups_lookup gl on pdg.group_id = gl.id "
			+ "inner join permission_objects po on pa.permission_object_id = po.id "
			+ "inner join documents d on po.id = d.permission_object_id "
			+ "inner join folders f on f.id = d.folder_id "
			+ "where d.id = ? "
			+ "order by replace(gl.name,' ', '_' )";


	/**
	 * Connects at construction, so a bad URL or bad credentials fail here with the SQLException
	 * rethrown undeclared.
	 */
	@SneakyThrows
	public DmsDatabase(String dbUrl, String dbUser, String dbPassowrd) {
		connection = DriverManager.getConnection(dbUrl, dbUser, dbPassowrd);
	}

	/**
	 * Returns the folders whose parent folder has the given full path. Each row becomes a Folder
	 * with its path, its creator's name and its creation time. Because the subquery uses IN,
	 * children of every folder sharing that full path are returned together.
	 */
	@SneakyThrows
	public final List getChildFolders(String path) {
		final List folders = new ArrayList();

		boolean hasPath = path != null && !path.isEmpty();
		StringBuffer sql = new StringBuffer();
		// The inner join on users drops any folder whose creator_id has no matching user row.
		sql.append("select f.full_path, u.name, f.created from folders f inner join users u on f.creator_id = u.id where parent_id in(select id from folders where full_path");
		if (hasPath) {
			sql.append("=?");
		} else {
			sql.append(" is null");
		}
		sql.append(")");

		PreparedStatement statement = connection.prepareStatement(sql.toString());
		if (hasPath) {
			statement.setString(1, path);
		}
		ResultSet result = statement.executeQuery();

		while (result.next()) {
			Folder folder = new Folder();
			folder.setPath(result.getString(1));
			folder.setAuthor(result.getString(2));
			Calendar created = Calendar.getInstance();
			// The timestamp text is parsed in the JVM's default time zone and stored as
			// milliseconds in a fresh Calendar.
			created.setTimeInMillis(dateFormat.parse(result.getString(3)).getTime());
			folder.setCreated(created);
			folders.add(folder);
		}
		statement.close();

		return folders;
	}


	/**
	 * Returns a Folder with only its path set, or null when no row matches; with several matches
	 * only the first row is read.
	 */
	@SneakyThrows
	public final Folder getFolder(String path) {
		Folder folder = null;

		boolean hasPath = path != null && !path.isEmpty();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from folders where full_path");
		if (hasPath) {
			sql.append("=?");
		} else {
			sql.append(" is null");
		}

		PreparedStatement statement = connection.prepareStatement(sql.toString());
		if (hasPath) {
			statement.setString(1, path);
		}
		ResultSet result = statement.executeQuery();

		if (result.next()) {
			folder = new Folder();
			// Column 11 of "select *" is taken as the path, so this depends on the column order of
			// the folders table.
			folder.setPath(result.getString(11));
		}

		return folder;
	}


	/**
	 * Builds one Document per document id for documents in the folder with the given full path,
	 * from rows that pair each metadata version with its content version.
	 */
	@SneakyThrows
	public final List getDocuments(String path) {
		final List documents = new ArrayList();

		boolean hasPath = path != null && !path.isEmpty();
		StringBuffer sql = new StringBuffer();
		// All joins are inner, so a document lacking a content version, mime type, creator or
		// version creator row is left out.
		sql.append("select d.id, f.full_path, dcv.minor_version, dcv.storage_path, dcv.filename, mt.mimetypes, u.name, u2.name, d.created, dmv.version_created "
				+ " from documents d "
				+ " inner join document_content_version dcv on d.id = dcv.document_id "
				+ " inner join document_metadata_version dmv on d.id = dmv.document_id "
				+ " inner join mime_types mt on dcv.mime_id = mt.id "
				+ " inner join folders f on f.id = d.folder_id"
				+ " inner join users u on d.creator_id = u.id "
				+ " inner join users u2 on dmv.version_creator_id = u2.id "
				+ " where "
				+ " dcv.id = dmv.content_version_id and "
				+ " f.full_path ");
		if (hasPath) {
			sql.append("=?");
		} else {
			sql.append(" is null");
		}
		// Ordering by id and then by metadata_version descending groups each document's rows
		// together, newest first; the loop below depends on both.
		sql.append(" order by d.id, dmv.metadata_version desc ");

		PreparedStatement statement = connection.prepareStatement(sql.toString());
		if (hasPath) {
			statement.setString(1, path);
		}
		ResultSet result = statement.executeQuery();

		// Rows come grouped by document, newest metadata version first
		int prevDocId = -1;
		Document doc = null;

		while (result.next()) {
			int docId = result.getInt(1);
			String docPath = result.getString(2);
			int minorVersion = result.getInt(3);
			String storagePath = result.getString(4);

			String filename = result.getString(5);
			String mimeType = result.getString(6);
			String author = result.getString(7);
			String vAuthor = result.getString(8);
			String created = result.getString(9);
			String vCreated = result.getString(10);


			Calendar createdCal = Calendar.getInstance();
			createdCal.setTimeInMillis(dateFormat.parse(created).getTime());
			Calendar vCreatedCal = Calendar.getInstance();
			vCreatedCal.setTimeInMillis(dateFormat.parse(vCreated).getTime());

			// A new id closes the previous document and starts the next one, and that group's
			// first row, its newest version, becomes the actual version.
			if (docId!=prevDocId) {
				if (doc != null) {
					documents.add(doc);
				}
				prevDocId = docId;

				doc = new Document();
				doc.setId(docId);
				doc.setPath(docPath);
				doc.setTitle(filename);
				doc.setAuthor(author);
				doc.setCreated(createdCal);

				Version version = new Version();
				version.setActual(true);
				// Only the minor number from the row is used, so minor_version 3 gives the name
				// "1.3".
				version.setName("1." + minorVersion);
				version.setPath(storagePath);
				version.setAuthor(vAuthor);
				version.setCreated(vCreatedCal);
				doc.setActualVersion(version);

				doc.setMimeType(mimeType);
			}

			// Every row, including the first, is added to the version list, so the actual version
			// appears there as well, once per metadata version.
			Version version = new Version();
			version.setName("1." + minorVersion);
			version.setPath(storagePath);
			version.setAuthor(vAuthor);
			version.setCreated(vCreatedCal);
			doc.addVersion(version);
		}

		// The last group has no following id change, so it is added after the loop; a query with
		// no rows returns an empty list.
		if (doc != null) {
			documents.add(doc);
		}
		statement.close();

		return documents;
	}


	/**
	 * Builds a map from username to the sum of that user's permission bits. For example, read and
	 * write rows for one user give 1 + 2 = 3. The distinct rows keep a bit from being added twice,
	 * and names toPermissionValue doesn't list add 0.
	 */
	@SneakyThrows
	public final Map getFolderUserPermissions(String path) throws SQLException {
		Map<String, Integer> permissions = new HashMap<String, Integer>();
		PreparedStatement statement = connection.prepareStatement(folderUserPermissionsSql);
		statement.setString(1, path);
		ResultSet rs = statement.executeQuery();
		while (rs.next()) {
			String user = rs.getString(1);
			Integer permValue = toPermissionValue(rs.getString(2));
			// A user's first row starts from 0; later rows add to the stored total.
			Integer prev = 0;
			if (permissions.get(user) != null) {
				prev = permissions.get(user);
			}
			permissions.put(user, prev + permValue);
		}
		statement.close();
		return permissions;
	}

	/**
	 * Same summing as the user version, keyed by the underscored group name.
	 */
	@SneakyThrows
	public final Map getFolderGroupPermissions(String path) throws SQLException {
		Map<String, Integer> permissions = new HashMap<String, Integer>();
		PreparedStatement statement = connection.prepareStatement(folderGroupPermissionsSql);
		statement.setString(1, path);
		ResultSet rs = statement.executeQuery();
		while (rs.next()) {
			String group = rs.getString(1);
			Integer permValue = toPermissionValue(rs.getString(2));
			Integer prev = 0;
			if (permissions.get(group) != null) {
				prev = permissions.get(group);
			}
			permissions.put(group, prev + permValue);
		}
		statement.close();
		return permissions;
	}

	/**
	 * Same per-user mask as for folders, but for the single document with this id.
	 */
	@SneakyThrows
	public final Map getDocumentUserPermissions(int id) throws SQLException {
		Map<String, Integer> permissions = new HashMap<String, Integer>();
		PreparedStatement statement = connection.prepareStatement(documentUserPermissionsSql);
		statement.setInt(1, id);
		ResultSet rs = statement.executeQuery();
		while (rs.next()) {
			String user = rs.getString(1);
			Integer permValue = toPermissionValue(rs.getString(2));
			Integer prev = 0;
			if (permissions.get(user) != null) {
				prev = permissions.get(user);
			}
			permissions.put(user, prev + permValue);
		}
		statement.close();
		return permissions;
	}

	/**
	 * Per-group mask for one document id, keyed by the underscored group name.
	 */
	@SneakyThrows
	public final Map getDocumentGroupPermissions(int id) throws SQLException {
		Map<String, Integer> permissions = new HashMap<String, Integer>();
		PreparedStatement statement = connection.prepareStatement(documentGroupPermissionsSql);
		statement.setInt(1, id);
		ResultSet rs = statement.executeQuery();
		while (rs.next()) {
			String group = rs.getString(1);
			Integer permValue = toPermissionValue(rs.getString(2));
			Integer prev = 0;
			if (permissions.get(group) != null) {
				prev = permissions.get(group);
			}
			permissions.put(group, prev + permValue);
		}
		statement.close();
		return permissions;
	}

	// Maps a Knowledge Tree permission name to the matching IxraVan permission bit
	private static int toPermissionValue(String permission) {
		int result;
		// A null name throws NullPointerException from the string switch; any name not listed maps
		// to 0 and leaves a mask unchanged.
		switch (permission) {
			case "ktcore.permissions.read":
				result = ExporterConstants.OKM_PERMISSION_READ;
				break;
			case "ktcore.permissions.write":
				result = ExporterConstants.OKM_PERMISSION_WRITE;
				break;
			case "ktcore.permissions.delete":
				result = ExporterConstants.OKM_PERMISSION_DELETE;
				break;
			case "ktcore.permissions.security":
				result = ExporterConstants.OKM_PERMISSION_SECURITY;
				break;
			default:
				result = 0;
		}
		return result;
	}

	/**
	 * MySQL builds the statements itself, one ready insert per users row, so each list entry is a
	 * complete SQL string.
	 */
	@SneakyThrows
	public final List getUserInsertStatements() {
		// The double-quoted pieces are string literals in MySQL's default mode. quote() escapes
		// each value, a null email becomes '', and every user is inserted as active 'T'.
		String sql = "select concat(\"insert into okm_user(usr_id, usr_active, usr_email, usr_name, usr_password) values(\", quote(username)" +
				",\",'T',\", quote(IFNULL(email, '')), \",\", quote(name), \",\"," +
				" quote(password), \");\") from users";

		PreparedStatement statement = connection.prepareStatement(sql);
		ResultSet result = statement.executeQuery();

		final List inserts = new ArrayList();

		while (result.next()) {
			inserts.add(result.getString(1));
		}

		return inserts;
	}

	/**
	 * One insert per groups_lookup row, with the quoted group name as the role id and active set
	 * to 'T'.
	 */
	@SneakyThrows
	public final List getRoleInsertStatements() {
		String sql = "select concat(\"insert into okm_role(rol_id, rol_active) values (\", quote(name)," +
				"\",'T');\") from groups_lookup";

		PreparedStatement statement = connection.prepareStatement(sql);
		ResultSet result = statement.executeQuery();

		final List inserts = new ArrayList();

		while (result.next()) {
			inserts.add(result.getString(1));
		}

		return inserts;
	}

	/**
	 * Counts every folders row with no filter; a count query returns one row, so count is
	 * overwritten there.
	 */
	@SneakyThrows
	public final int countFolders() {
		String sql = "select count(*) from folders";

		PreparedStatement statement = connection.prepareStatement(sql);
		ResultSet result = statement.executeQuery();
		int count = 0;
		if (result.next()) {
			count = result.getInt(1);
		}
		return count;
	}

	/**
	 * Only documents attached to a folder are counted, the same set that getDocuments can reach
	 * through its inner join on folders.
	 */
	@SneakyThrows
	public final int countDocuments() {
		String sql = "select count(*) from documents where folder_id is not null";

		PreparedStatement statement = connection.prepareStatement(sql);
		ResultSet result = statement.executeQuery();
		int count = 0;
		if (result.next()) {
			count = result.getInt(1);
		}
		return count;
	}
}
