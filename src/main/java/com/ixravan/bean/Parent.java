/*
 * Node subtype whose @XmlSeeAlso makes JAXB bind Folder, Record and Mail along with it.
 */
package com.ixravan.bean;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Parent node
 */
@XmlSeeAlso({ Folder.class, Record.class, Mail.class })
public class Parent extends Node {
	private static final long serialVersionUID = 990384920066752907L;
}
