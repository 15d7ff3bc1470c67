/*
 * Turns Folder, Document and Version beans into the metadata objects written to .okm files,
 * formatting each Calendar creation date as text. For folders and documents it also asks the
 * injected services for the user and role grant maps. Both setters must have run before the folder
 * or document overloads are used, because those overloads call the services directly.
 */
package com.ixravan.adapter;

import com.ixravan.bean.Document;
import com.ixravan.bean.Folder;
import com.ixravan.bean.Version;
import com.ixravan.srv.DocumentSrv;
import com.ixravan.srv.FolderSrv;

import java.text.SimpleDateFormat;

import javax.inject.Inject;

/**
 * Builds the metadata of the .okm files. Dates are written in the format DmsDatabase reads, and
 * folders and documents carry the permissions granted to users and roles.
 */
public class MetadataAdapter {
	/**
	 * For example, a creation Calendar of 3 January 2020 at 11:00 formats as "2020-01-03
	 * 11:00:00", the value MainTest expects in a folder's .okm.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private FolderSrv folderSrv;
	private DocumentSrv documentSrv;

	@Inject
	public void setFolderSrv(FolderSrv folderSrv) {
		this.folderSrv = folderSrv;
	}

	@Inject
	public void setDocumentSrv(DocumentSrv documentSrv) {
		this.documentSrv = documentSrv;
	}

	public FolderMetadata getMetadata(Folder folder) {
		FolderMetadata fmd = new FolderMetadata();
		fmd.setPath(folder.getPath());
		fmd.setAuthor(folder.getAuthor());
		fmd.setCreated(dateFormat.format(folder.getCreated().getTime()));
		// Folder grants are looked up by path, while document grants are looked up by the
		// document's numeric id.
		fmd.setGrantedUsers(folderSrv.getGrantedUsers(folder.getPath()));
		fmd.setGrantedRoles(folderSrv.getGrantedRoles(folder.getPath()));
		return fmd;
	}

	public DocumentMetadata getMetadata(Document document) {
		DocumentMetadata dmd = new DocumentMetadata();
		dmd.setPath(document.getPath());
		dmd.setTitle(document.getTitle());
		dmd.setAuthor(document.getAuthor());
		dmd.setCreated(dateFormat.format(document.getCreated().getTime()));
		dmd.setMimeType(document.getMimeType());
		dmd.setGrantedUsers(documentSrv.getGrantedUsers(document.getId()));
		dmd.setGrantedRoles(documentSrv.getGrantedRoles(document.getId()));
		return dmd;
	}

	/**
	 * Version carries no MIME type of its own, so the caller passes one in, such as the owning
	 * document's.
	 */
	public VersionMetadata getMetadata(Version version, String mimeType) {
		VersionMetadata vmd = new VersionMetadata();
		vmd.setName(version.getName());
		vmd.setAuthor(version.getAuthor());
		vmd.setCreated(dateFormat.format(version.getCreated().getTime()));
		vmd.setMimeType(mimeType);
		return vmd;
	}
}
