package com.palmtrends.exceptions;

/**
 * A reply that holds no usable data (the message says why).
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(String msg) {
		super(msg);
	}
}
