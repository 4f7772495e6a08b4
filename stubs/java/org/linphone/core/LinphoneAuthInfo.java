/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): the account's credentials.
 */
package org.linphone.core;

public class LinphoneAuthInfo {
	private final String username;
	private final String password;
	private final String domain;

	LinphoneAuthInfo(String username, String password, String domain) {
		this.username = username;
		this.password = password;
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}
}
