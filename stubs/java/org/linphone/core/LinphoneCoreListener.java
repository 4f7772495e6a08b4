/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): the one engine event the app
 * follows, a call changing state.
 */
package org.linphone.core;

public interface LinphoneCoreListener {
	void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
}
