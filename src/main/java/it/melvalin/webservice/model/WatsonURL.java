/*
 * A plain bean with three independent string fields. Nothing checks or combines them, so an unset
 * field stays null.
 */
package it.melvalin.webservice.model;

/**
 * A payment page returned by buy and payAndSendCampagna: protocol and url make the address,
 * parameters the name=value data sent to it. Filled by ObjectToSoapEquivalentUtil through the
 * setters, from the reply properties protocol, url and parameters.
 */
public class WatsonURL {
	private String protocol;
	private String url;
	/**
	 * Kept as one raw string of name=value data, not split into pairs.
	 */
	private String parameters;

	public WatsonURL() {
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
}
