/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): a SIP address "sip:user@domain".
 */
package org.linphone.core;

public class LinphoneAddress {
	private final String userName;
	private final String domain;

	LinphoneAddress(String userName, String domain) {
		this.userName = userName;
		this.domain = domain;
	}

	/** Null unless the text is "sip:user@domain" with both parts present. */
	static LinphoneAddress parse(String uri) {
		int at = uri == null ? -1 : uri.lastIndexOf('@');
		if (at <= 4 || !uri.startsWith("sip:") || at == uri.length() - 1)
			return null;
		return new LinphoneAddress(uri.substring(4, at), uri.substring(at + 1));
	}

	public String getUserName() {
		return userName;
	}

	public String getDomain() {
		return domain;
	}

	public String asStringUriOnly() {
		return "sip:" + userName + "@" + domain;
	}

	@Override
	public String toString() {
		return asStringUriOnly();
	}
}
