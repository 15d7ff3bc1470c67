/*
 * Permission bit flags, each a distinct power of two, so several grants add into one mask.
 */
package com.ixravan;

public class ExporterConstants {

	public static final int OKM_PERMISSION_READ = 1;
	public static final int OKM_PERMISSION_WRITE = 2;
	public static final int OKM_PERMISSION_DELETE = 4;
	public static final int OKM_PERMISSION_SECURITY = 8;
}
