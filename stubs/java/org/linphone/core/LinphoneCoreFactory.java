/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): makes the engine's objects.
 */
package org.linphone.core;

public class LinphoneCoreFactory {
	private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

	public static LinphoneCoreFactory instance() {
		return instance;
	}

	public LinphoneCore createLinphoneCore() {
		return new LinphoneCore();
	}

	public LinphoneFriend createLinphoneFriend() {
		return new LinphoneFriend(null);
	}

	/** A text that is not "sip:user@domain" leaves the friend without an address. */
	public LinphoneFriend createLinphoneFriend(String friendUri) {
		return new LinphoneFriend(LinphoneAddress.parse(friendUri));
	}

	public LinphoneAuthInfo createAuthInfo(String username, String password, String domain) {
		// Username and domain are dropped; the SDK's auth info keeps both.
		return new LinphoneAuthInfo(password);
	}
}
