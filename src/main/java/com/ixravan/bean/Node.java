package com.ixravan.bean;

import java.io.Serializable;
import java.util.Calendar;

import lombok.Getter;
import lombok.Setter;

/**
 * Repository node: its path, author and creation date.
 */
@Getter
@Setter
public class Node implements Serializable {
	private String path;
	private String author;
	private Calendar created;
}
