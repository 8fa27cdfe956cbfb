/*
 * Checked exception that only carries a detail message and its underlying cause.
 */
package com.rennozo.saveandnavigate.lib.exception;

public class ParsingException extends Exception {

	private static final long serialVersionUID = -8164330511090215266L;
	
	public ParsingException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
