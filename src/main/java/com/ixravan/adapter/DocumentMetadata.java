package com.ixravan.adapter;

import java.util.Map;

import lombok.Setter;

/**
 * Document metadata written as JSON into the document's .okm file.
 */
@Setter
public class DocumentMetadata {
	private String path;
	private String title;
	private String author;
	private String created;
	private String mimeType;
	private Map<String, Integer> grantedUsers;
	private Map<String, Integer> grantedRoles;
}
