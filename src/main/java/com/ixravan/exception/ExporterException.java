/*
 * Checked exception that carries only a message, with no cause.
 */
package com.ixravan.exception;

public class ExporterException extends Exception {
	public ExporterException(String message) {
		super(message);
	}
}
