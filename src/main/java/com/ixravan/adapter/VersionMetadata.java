package com.ixravan.adapter;

import lombok.Setter;

/**
 * Version metadata written as JSON into the version's .okm file.
 */
@Setter
public class VersionMetadata {
	private String name;
	private String author;
	private String created;
	private String mimeType;
}
