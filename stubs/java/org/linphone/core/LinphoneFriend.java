/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): a buddy whose presence the app
 * would follow. There is no presence server here, so a friend is always offline.
 */
package org.linphone.core;

public class LinphoneFriend {
	public enum SubscribePolicy {
		SPAccept
	}

	public enum OnlineStatus {
		Offline
	}

	private LinphoneAddress address;
	private boolean subscribes;
	private SubscribePolicy policy;

	LinphoneFriend(LinphoneAddress address) {
		this.address = address;
	}

	/** Starts an edit; the stand-in applies each change at once. */
	public void edit() {
	}

	/** Ends an edit; with no network no SUBSCRIBE is sent. */
	public void done() {
	}

	public void setAddress(LinphoneAddress address) {
		this.address = address;
	}

	public LinphoneAddress getAddress() {
		return address;
	}

	public void enableSubscribes(boolean enable) {
		subscribes = enable;
	}

	public boolean isSubscribesEnabled() {
		return subscribes;
	}

	public void setIncSubscribePolicy(SubscribePolicy policy) {
		this.policy = policy;
	}

	public OnlineStatus getStatus() {
		return OnlineStatus.Offline;
	}
}
