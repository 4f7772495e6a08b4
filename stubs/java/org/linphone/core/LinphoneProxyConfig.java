/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): the account's identity on its
 * SIP server (domain).
 */
package org.linphone.core;

public class LinphoneProxyConfig {
	private final LinphoneAddress identity;

	LinphoneProxyConfig(LinphoneAddress identity) {
		this.identity = identity;
	}

	public String getIdentity() {
		return identity.asStringUriOnly();
	}

	public String getDomain() {
		return identity.getDomain();
	}
}
