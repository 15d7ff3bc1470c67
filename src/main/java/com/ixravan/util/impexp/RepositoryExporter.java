/*
 * Exports a repository tree to local disk. The user and role services first write their SQL files
 * into systemPath, and the folder and document totals are stored for progress output. The tree is
 * then walked depth-first from the root folder under systemPath/repository. Each folder becomes a
 * directory and a .okm JSON metadata file. Each document becomes an empty file named after its
 * cleaned title, a .okm file, and one content copy plus .okm per version. The injected setters and
 * init must all run before exportRepository, and the progress counters are never reset between
 * calls.
 */
package com.ixravan.util.impexp;

import com.google.gson.Gson;
import com.ixravan.ExporterUtils;
import com.ixravan.adapter.MetadataAdapter;
import com.ixravan.adapter.VersionMetadata;
import com.ixravan.bean.Document;
import com.ixravan.bean.Folder;
import com.ixravan.bean.Version;
import com.ixravan.srv.DocumentSrv;
import com.ixravan.srv.FolderSrv;
import com.ixravan.srv.RoleSrv;
import com.ixravan.srv.UserSrv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryExporter {
	/**
	 * Suffix added to the full path of a folder, document or version to name its JSON metadata
	 * file.
	 */
	private static final String OKM_DATA_FILE = ".okm";
	private static Logger log = LoggerFactory.getLogger(RepositoryExporter.class);
	private FolderSrv folderSrv;
	private DocumentSrv documentSrv;
	private UserSrv userSrv;
	private RoleSrv roleSrv;
	private Gson gson = new Gson();
	private MetadataAdapter metadataAdapter;
	private String documentsPath;
	/**
	 * Read once per export and used only as denominators in the progress lines.
	 */
	private int totalFolders, totalDocuments;
	/**
	 * Pre-incremented before each progress line, so the first item prints as 1/total.
	 */
	private int folderProcessedCount = 0;
	private int documentProcessedCount = 0;
	
	@Inject
	public void setFolderSrv(FolderSrv folderSrv) {
		this.folderSrv = folderSrv;
	}
	
	public FolderSrv getFolderSrv() {
		return folderSrv;
	}
	
	@Inject
	public void setDocumentSrv(DocumentSrv documentSrv) {
		this.documentSrv = documentSrv;
	}
	
	public DocumentSrv getDocumentSrv() {
		return documentSrv;
	}
	
	@Inject
	public void setUserSrv(UserSrv userSrv) {
		this.userSrv = userSrv;
	}
	
	public UserSrv getUserSrv() {
		return userSrv;
	}
	
	@Inject
	public void setRoleSrv(RoleSrv roleSrv) {
		this.roleSrv = roleSrv;
	}
	
	public RoleSrv getRoleSrv() {
		return roleSrv;
	}
	
	@Inject
	public void setMetadataAdapter(MetadataAdapter mdAdapter) {
		this.metadataAdapter = mdAdapter;
	}
	
	/**
	 * Base directory that each version's stored path is joined to when its content is copied.
	 */
	public void init(String docsPath) {
		this.documentsPath = docsPath;
	}
	
	public void exportRepository(String rootFolderPath, String systemPath, File fs, boolean includeRoot, boolean includeSec) throws SQLException, IOException, ParseException {
		long start = System.currentTimeMillis();
		// The SQL files are written before the tree walk, so an error there aborts the export
		// before any repository content exists.
		userSrv.generateUserData(systemPath);
		roleSrv.generateRoleData(systemPath);
		this.totalFolders = folderSrv.countTotalFolders();
		this.totalDocuments = documentSrv.countTotalDocuments();
		System.out.println("Total folders: " + totalFolders);
		System.out.println("Total documents: " + totalDocuments);
		
		log.info("Finding content from root folder in [" + rootFolderPath + "] path");
		Folder rootFolder = folderSrv.findFolderByPath(rootFolderPath);
		// The root gets a directory and .okm file only when includeRoot is set; its descendants
		// always do.
		exportFolder(rootFolder, systemPath + File.separator + "repository", fs, includeRoot, includeSec, includeRoot);
		
		System.out.println("Process finished");
		System.out.println("Processed " + folderProcessedCount + "/" + totalFolders + " folders and " + documentProcessedCount + "/" + totalDocuments + " documents.");
		// Whole seconds split into h:m:s. For example, 3725 s gives 1 hour, (3725 % 3600) / 60 = 2
		// minutes and 125 % 60 = 5 seconds, printed as 01:02:05. %02d only pads, so 100 hours or
		// more print in full.
		long elapsed = (System.currentTimeMillis() - start) / 1000;
		long hours = elapsed / 3600;
		long minutes = (elapsed % 3600) / 60;
		long seconds = (elapsed % 3600) % 60;
		System.out.println("Elapsed time is " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
	}
	
	/**
	 * Exports all documents of a folder before its subfolders, and each subfolder is exported
	 * completely through exportFolder before the next one starts, so output is depth-first.
	 * systemPath is passed on unchanged because each child's own path is appended to the same
	 * base. Every child gets createFolder true.
	 */
	private void exportFolderContent(String currentFolderPath, String systemPath, File fs, boolean includeRoot, boolean includeSec) throws SQLException, IOException, ParseException {
		log.info("Exporting content in folder [" + currentFolderPath + "]");
		// find for current folder documents
		log.info("Find for child documents in folder [" + currentFolderPath + "]");
		List<Document> documents = documentSrv.getChildrenDocuments(currentFolderPath);
		if (documents.isEmpty()) {
			log.info("There are no documents in folder [" + currentFolderPath + "]");
		} else {
			for (Document document : documents) {
				exportDocument(document, systemPath, fs, includeRoot, includeSec, true);
			}
		}
		// find for current folder subfolders and performs folders recursively
		log.info("Find for child folders in folder [" + currentFolderPath + "]");
		List<Folder> folders = folderSrv.getChildrenFolders(currentFolderPath);
		if (folders.isEmpty()) {
			log.info("There are no folders in folder [" + currentFolderPath + "]");
		} else {
			for (Folder folder : folders) {
				exportFolder(folder, systemPath, fs, includeRoot, includeSec, true);
			}
		}
	}
	
	/**
	 * Writes one document with all its versions. An IOException is logged and swallowed, so a
	 * failure stops only this document's remaining versions and the walk continues with the next
	 * item.
	 */
	private void exportDocument(Document document, String systemPath, File fs, boolean includeRoot, boolean includeSec, boolean createDocument) {
		try {
			// The document path already contains its folder path, so the cleaned title is appended
			// and the whole path is cleaned again. Documents of the root folder, whose path is null,
			// go straight under systemPath.
			String folderPath = document.getPath() == null ? "" : File.separator + document.getPath();
			String path = ExporterUtils.replaceStrageCharacters(systemPath + folderPath + File.separator + ExporterUtils.replaceStrageCharactersForName(document.getTitle()));
			
			// Counted and printed before any file work, so a document that fails later still
			// counts as processed.
			System.out.println("Processing document [" + path + "](" + ++documentProcessedCount + "/" + totalDocuments + ")");
			
			log.info("Writing document [" + path + "] info (creating folder and generating .okm file)");
			File metadataFile = new File(path + OKM_DATA_FILE);
			// Creates any missing parent directories. For example, documents of the root folder
			// land directly in systemPath/repository, which is not created when includeRoot is
			// false.
			metadataFile.getParentFile().mkdirs();
			metadataFile.createNewFile();
			// The file at the bare path stays empty; content goes only into the per-version files
			// below.
			File physicalFile = new File(path);
			physicalFile.createNewFile();
			
			PrintWriter pw = new PrintWriter(metadataFile);
			
			String json = gson.toJson(metadataAdapter.getMetadata(document));
			pw.write(json);
			pw.flush();
			pw.close();
			
			log.info("Writing document versions");
			// Versions are renamed in list order with descending minor numbers: three versions
			// become 1.2, 1.1 and 1.0, so the first in the list gets the highest. With no versions
			// the loop is skipped.
			int versionsLength = document.getVersions().size() - 1;
			
			for (Version ver : document.getVersions()) {
				ver.setName("1." + versionsLength--);
				
				// Each version's content sits beside the document as title#v1.2#, with its
				// metadata in title#v1.2#.okm.
				String versionPath = path + "#v" + ver.getName() + "#";
				log.info("\tExporting version: " + versionPath);
				FileOutputStream vos = new FileOutputStream(versionPath);
				InputStream vis = null;
				try {
					// If the source file is missing, FileNotFoundException goes to the outer
					// catch. The empty version file already exists at that point, and the
					// remaining versions are skipped.
					vis = documentSrv.getFileInputStream(documentsPath + File.separator + ver.getPath());
					IOUtils.copy(vis, vos);
				} finally {
					// Runs in finally so both handles are released even when the copy fails;
					// closeQuietly ignores a null vis.
					IOUtils.closeQuietly(vis);
					IOUtils.closeQuietly(vos);
				}
				
				// Built after setName, so the adapter receives the renumbered version.
				VersionMetadata vmd = metadataAdapter.getMetadata(ver, document.getMimeType());
				String versionJson = gson.toJson(vmd);
				vos = new FileOutputStream(versionPath + OKM_DATA_FILE);
				IOUtils.write(versionJson, vos);
				IOUtils.closeQuietly(vos);
			}
			log.info("END of writing document versions");
		} catch (IOException e) {
			log.error("Error exporting document", e);
		}
	}
	
	/**
	 * Writes the folder's directory and .okm file only when createFolder is true, but the folder
	 * is counted either way. fs is only checked for existence, and that check comes after this
	 * folder's entries are already on disk.
	 */
	private void exportFolder(Folder folder, String systemPath, File fs, boolean includeRoot, boolean includeSec, boolean createFolder) throws SQLException, IOException, ParseException {
		System.out.println("Processing folder [" + folder.getPath() + "](" + ++folderProcessedCount + "/" + totalFolders + ")");
		if (createFolder) {
			log.info("Writing folder [" + folder.getPath() + "] info (creating folder and generating .okm file)");
			// The metadata file is a sibling of the directory, not inside it, because both names
			// come from the same cleaned path.
			File dir = new File(systemPath + File.separator + ExporterUtils.replaceStrageCharacters(folder.getPath()));
			dir.mkdirs();
			File file = new File(systemPath + File.separator + ExporterUtils.replaceStrageCharacters(folder.getPath()) + OKM_DATA_FILE);
			file.createNewFile();
			
			PrintWriter pw = new PrintWriter(file);
			
			String json = gson.toJson(metadataAdapter.getMetadata(folder));
			pw.write(json);
			pw.flush();
			pw.close();
		}
		if (fs.exists()) {
			exportFolderContent(folder.getPath(), systemPath, fs, includeRoot, includeSec);
		} else {
			throw new FileNotFoundException(fs.getPath());
		}
	}
}
