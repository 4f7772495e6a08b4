/*
 * Carries a server error code and text along IOException paths; the description also serves as the
 * exception message.
 */
package it.melvalin.webservice.model;

import java.io.IOException;

/**
 * A server error as the callers rebuild it from a SOAP fault's detail: the numeric code and its
 * description. It is an IOException so that the callers' IOException handlers also cover it.
 */
public class WatsyException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, but the only constructor sets it from an int, so it is never null.
	 */
	private Integer error_code;
	private String error_description;

	public WatsyException(int code, String description) {
		super(description);
		this.error_code = code;
		this.error_description = description;
	}

	public Integer getError_code() {
		return error_code;
	}

	public String getError_description() {
		return error_description;
	}
}
