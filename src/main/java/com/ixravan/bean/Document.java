package com.ixravan.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Document node; its path is the path of the folder that holds it.
 */
@Getter
@Setter
public class Document extends Node {
	private int id;
	private String title;
	private String mimeType;
	private Version actualVersion;
	private List<Version> versions = new ArrayList<Version>();

	public void addVersion(Version version) {
		versions.add(version);
	}
}
