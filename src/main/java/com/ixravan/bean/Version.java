package com.ixravan.bean;

import java.util.Calendar;

import lombok.Getter;
import lombok.Setter;

/**
 * Document version; its path is the storage path of its content below the documents folder.
 */
@Getter
@Setter
public class Version {
	private String name;
	private String path;
	private String author;
	private Calendar created;
	private boolean actual;
}
