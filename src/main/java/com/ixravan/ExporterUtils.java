/*
 * String helpers that replace every "&" with "and", and for names also every "/" with "_".
 */
package com.ixravan;

public class ExporterUtils {

	public static String replaceStrageCharacters(String original) {
		return original.replaceAll("&","and");
	}

	public static String replaceStrageCharactersForName(String original) {
		return original.replaceAll("&","and").replaceAll("/","_");
	}


}
