package com.ixravan.adapter;

import java.util.Map;

import lombok.Setter;

/**
 * Folder metadata written as JSON into the folder's .okm file.
 */
@Setter
public class FolderMetadata {
	private String path;
	private String author;
	private String created;
	private Map<String, Integer> grantedUsers;
	private Map<String, Integer> grantedRoles;
}
