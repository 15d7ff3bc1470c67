/*
 * Exports the whole stub repository once into a temporary directory before any test runs, then
 * checks the written files: users.sql and roles.sql, a directory and JSON .okm per folder, empty
 * document files beside versioned copies holding the stored bytes, summed permission bits, and the
 * printed counts. Two tests run Main again on their own: one with a wrong argument count and one
 * on a subtree with a stored file removed. Every other test reads the shared export, so each
 * depends on exportWholeRepository having finished.
 */
package com.ixravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Main against the database that stubs/knowledgetree-db loads; -Dkt.db.url, -Dkt.db.user and
 * -Dkt.db.password point it at another.
 */
class MainTest {
	/**
	 * Relative to the working directory; the subtree test copies it so it can delete a file
	 * without touching the shared stubs.
	 */
	private static final String DOCUMENTS = "stubs/documents";

	@TempDir
	static Path tmp;
	static Path export;
	static String exportOutput;

	@BeforeAll
	static void exportWholeRepository() {
		export = tmp.resolve("export");
		// An empty root path exports the whole repository; the printed output is kept for the
		// counts test.
		exportOutput = run(export, DOCUMENTS, "");
	}

	/** Runs Main with the database arguments and returns what it printed, standard error included. */
	static String run(Path systemPath, String documentsPath, String rootPath) {
		// Main takes six arguments in this order: database URL, user, password, output path,
		// documents path and root path.
		return main(System.getProperty("kt.db.url", "jdbc:mysql://localhost:3306/knowledgetree"),
				System.getProperty("kt.db.user", "kt"), System.getProperty("kt.db.password", "kt"),
				systemPath.toString(), documentsPath, rootPath);
	}

	static String main(String... args) {
		// Standard output and standard error go into one buffer, so error lines can be checked
		// alongside normal output. The finally block restores both streams even if Main throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	static String read(String path) throws IOException {
		return Files.readString(export.resolve(path));
	}

	/**
	 * For example, okm("Finance") parses repository/Finance.okm.
	 */
	static JsonObject okm(String path) throws IOException {
		return JsonParser.parseString(read("repository/" + path + ".okm")).getAsJsonObject();
	}

	@Test
	void wrongArgumentCountPrintsUsageAndExportsNothing() {
		Path target = tmp.resolve("unused");
		// Only five arguments are passed because the password is missing, so Main must print usage
		// and create no output directory.
		String printed = main("jdbc:mysql://localhost:3306/knowledgetree", "kt", target.toString(), DOCUMENTS, "");
		assertTrue(printed.contains("Usage mode"));
		assertFalse(Files.exists(target));
	}

	@Test
	void usersAndRolesAreOneInsertEach() throws IOException {
		List<String> users = Files.readAllLines(export.resolve("users.sql"));
		assertEquals(3, users.size());
		assertTrue(users.contains("insert into okm_user(usr_id, usr_active, usr_email, usr_name, usr_password) "
				+ "values('jdoe','T','','John Doe','527bd5b5d689e2c32ae974c6229ff785');"));
		// The apostrophe in the name is escaped with a backslash inside the SQL string.
		assertTrue(users.get(2).contains("'Mary O\\'Brien'"));
		List<String> roles = Files.readAllLines(export.resolve("roles.sql"));
		assertEquals(List.of("insert into okm_role(rol_id, rol_active) values ('Finance Team','T');",
				"insert into okm_role(rol_id, rol_active) values ('Managers','T');",
				"insert into okm_role(rol_id, rol_active) values ('All Staff','T');"), roles);
	}

	@Test
	void folderTreeIsADirectoryAndOkmPerFolder() throws IOException {
		for (String folder : List.of("Finance", "Projects", "Finance/Reports and Budgets", "Projects/Archive")) {
			assertTrue(Files.isDirectory(export.resolve("repository/" + folder)), folder);
		}
		// The directory is named with "and" while the JSON path keeps the stored "&".
		assertEquals("Finance/Reports & Budgets", okm("Finance/Reports and Budgets").get("path").getAsString());
		assertEquals("2020-01-03 11:00:00", okm("Projects").get("created").getAsString());
		assertEquals("Mary O'Brien", okm("Projects").get("author").getAsString());
	}

	@Test
	void documentsAreEmptyFilesAndVersionsHoldStoredBytes() throws IOException {
		assertEquals("", read("repository/Finance/budget.txt"));
		// Each version is written beside its document as name#versionName#, while the document
		// file itself stays empty.
		assertEquals("Budget, final.\n", read("repository/Finance/budget.txt#v1.2#"));
		assertEquals("Budget, second draft.\n", read("repository/Finance/budget.txt#v1.1#"));
		assertEquals("Budget, first draft.\n", read("repository/Finance/budget.txt#v1.0#"));
		assertEquals("Mary O'Brien", okm("Finance/budget.txt#v1.2#").get("author").getAsString());
		assertEquals("text/plain", okm("Finance/budget.txt").get("mimeType").getAsString());
		assertEquals("Q1 and Q2 summary.\n", read("repository/Finance/Reports and Budgets/Q1_Q2 and summary.pdf#v1.0#"));
		// A document of the root folder goes straight under repository.
		assertEquals("Welcome to the repository.\n", read("repository/welcome.txt#v1.0#"));
	}

	@Test
	void permissionsAreSummedBitsPerUserAndRole() throws IOException {
		// admin reaches read through two groups and write through one: 1 + 2.
		JsonObject finance = okm("Finance");
		// Granted values are sums of bits; the test expects 7 = 1 + 2 + 4 and 9 = 1 + 8. Role keys
		// replace spaces with underscores, so "Finance Team" becomes "Finance_Team", while
		// roles.sql keeps the space.
		assertEquals(3, finance.getAsJsonObject("grantedUsers").get("admin").getAsInt());
		assertEquals(1, finance.getAsJsonObject("grantedUsers").get("jdoe").getAsInt());
		assertEquals(1, finance.getAsJsonObject("grantedRoles").get("Finance_Team").getAsInt());
		JsonObject budget = okm("Finance/budget.txt");
		assertEquals(7, budget.getAsJsonObject("grantedUsers").get("mobrien").getAsInt());
		assertEquals(7, budget.getAsJsonObject("grantedRoles").get("Managers").getAsInt());
		assertEquals(3, budget.getAsJsonObject("grantedRoles").get("Finance_Team").getAsInt());
		assertEquals(9, okm("Finance/Reports and Budgets/Q1_Q2 and summary.pdf").getAsJsonObject("grantedRoles").get("Managers").getAsInt());
		// notes.txt shares budget.txt's folder but not its grants: All Staff may only read it.
		assertEquals("{\"mobrien\":1}", okm("Finance/notes.txt").get("grantedUsers").toString());
		assertFalse(budget.getAsJsonObject("grantedRoles").has("All_Staff"));
		// A document of the root folder, whose path is null, has its own grants too.
		assertEquals(1, okm("welcome.txt").getAsJsonObject("grantedRoles").get("All_Staff").getAsInt());
	}

	@Test
	void countsAndElapsedTimeArePrinted() {
		assertTrue(exportOutput.contains("Processed 5/5 folders and 6/6 documents."), exportOutput);
		// (?s) lets . match line breaks, so the elapsed time may appear anywhere in the output, as
		// HH:MM:SS.
		assertTrue(exportOutput.matches("(?s).*Elapsed time is \\d\\d:\\d\\d:\\d\\d.*"));
	}

	@Test
	void subtreeExportGoesOnPastAMissingStoredFile() throws IOException {
		File documents = tmp.resolve("documents").toFile();
		FileUtils.copyDirectory(new File(DOCUMENTS), documents);
		// Removing one stored file makes exporting a single version fail, and the test checks that
		// the export carries on afterwards.
		new File(documents, "2/3").delete();
		Path subtree = tmp.resolve("subtree");
		String printed = run(subtree, documents.getPath(), "Finance");
		assertTrue(printed.contains("Error exporting document"));
		// Rooted at Finance, the export reaches 2 of the 5 folders and 3 of the 6 documents.
		assertTrue(printed.contains("Processed 2/5 folders and 3/6 documents."));
		assertTrue(Files.exists(subtree.resolve("repository/Finance/Reports and Budgets/Q1_Q2 and summary.pdf#v1.0#")));
		assertFalse(Files.exists(subtree.resolve("repository/Projects")));
		// The subtree root gets no .okm of its own; only the nodes below it do.
		assertFalse(Files.exists(subtree.resolve("repository/Finance.okm")));
	}
}
