/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): the account's credentials.
 */
package org.linphone.core;

public class LinphoneAuthInfo {
	private final String password;

	LinphoneAuthInfo(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
