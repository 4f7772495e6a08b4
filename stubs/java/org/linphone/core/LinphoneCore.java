/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core.LinphoneCore), which is not served
 * anywhere reachable. Plain and in memory: no audio, no network. It keeps the SIP account
 * (credentials and identity), the friends, the enabled codecs and the calls with their states,
 * and tells its listeners each call-state change.
 * It also stands for the network: the simulate* methods are what the far side would do, for tests
 * and tries (an incoming call rings, the called party answers, the other party hangs up).
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.linphone.core.LinphoneCall.State;

public class LinphoneCore {
	private final List<LinphoneCoreListener> listeners = new ArrayList<LinphoneCoreListener>();
	private final List<LinphoneAuthInfo> authInfos = new ArrayList<LinphoneAuthInfo>();
	private final List<LinphoneFriend> friends = new ArrayList<LinphoneFriend>();
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	private final Set<String> payloads = new HashSet<String>();
	private LinphoneProxyConfig proxyCfg;

	LinphoneCore() {
	}

	public void addListener(LinphoneCoreListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LinphoneCoreListener listener) {
		listeners.remove(listener);
	}

	// Account

	public void clearAuthInfos() {
		authInfos.clear();
	}

	public void addAuthInfo(LinphoneAuthInfo info) {
		authInfos.add(info);
	}

	public LinphoneAuthInfo[] getAuthInfosList() {
		return authInfos.toArray(new LinphoneAuthInfo[authInfos.size()]);
	}

	public LinphoneProxyConfig createProxyConfig(String identity) throws LinphoneCoreException {
		LinphoneAddress address = LinphoneAddress.parse(identity);
		if (address == null)
			throw new LinphoneCoreException("identità SIP non valida: " + identity);
		return new LinphoneProxyConfig(address);
	}

	public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
		proxyCfg = cfg;
	}

	public LinphoneProxyConfig getDefaultProxyConfig() {
		return proxyCfg;
	}

	/** No network: there is no server to register with. */
	public void refreshRegisters() {
	}

	/**
	 * The SDK's method takes a PayloadType object, looked up by mime type and clock rate, not a
	 * bare mime text; here any text is just remembered.
	 */
	public void enablePayloadType(String mime, boolean enable) {
		if (enable)
			payloads.add(mime);
		else
			payloads.remove(mime);
	}

	public boolean isPayloadTypeEnabled(String mime) {
		return payloads.contains(mime);
	}

	// Friends

	public void addFriend(LinphoneFriend friend) throws LinphoneCoreException {
		if (friend.getAddress() == null)
			throw new LinphoneCoreException("friend senza indirizzo");
		friends.add(friend);
	}

	public void removeFriend(LinphoneFriend friend) {
		friends.remove(friend);
	}

	public LinphoneFriend findFriendByAddress(String sipUri) {
		for (LinphoneFriend friend : friends)
			if (friend.getAddress().asStringUriOnly().equals(sipUri))
				return friend;
		return null;
	}

	/** "sip:user@domain" as it is; a bare number or name gets the account's domain. */
	public LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
		LinphoneAddress address = LinphoneAddress.parse(url.startsWith("sip:") || proxyCfg == null ? url
				: "sip:" + url + "@" + proxyCfg.getDomain());
		if (address == null)
			throw new LinphoneCoreException("indirizzo SIP non valido: " + url);
		return address;
	}

	// Calls

	/** Calls the address; it rings at the far side until simulateRemoteAnswer. Needs an account. */
	public LinphoneCall invite(LinphoneAddress to) throws LinphoneCoreException {
		if (proxyCfg == null)
			throw new LinphoneCoreException("nessun account SIP");
		return addCall(new LinphoneCall(to, CallDirection.Outgoing), State.OutgoingRinging);
	}

	public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		if (call == null || call.getState() != State.IncomingReceived)
			throw new LinphoneCoreException("nessuna chiamata in arrivo");
		changeState(call, State.Connected);
	}

	public void terminateCall(LinphoneCall call) {
		// Only CallEnd is reported; the SDK goes on to CallReleased when it frees the call.
		if (calls.remove(call))
			changeState(call, State.CallEnd);
	}

	/** The newest call that has not ended, or null. */
	public LinphoneCall getCurrentCall() {
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	public boolean isInComingInvitePending() {
		LinphoneCall call = getCurrentCall();
		return call != null && call.getState() == State.IncomingReceived;
	}

	/** No count is kept here: the missed calls come from the backend (getLostCalls). */
	public void resetMissedCallsCount() {
	}

	/** Ends every call and forgets the listeners. */
	public void destroy() {
		while (!calls.isEmpty())
			terminateCall(getCurrentCall());
		listeners.clear();
	}

	// The far side (test hooks)

	/** A call from "from" (a number, or "sip:user@domain") rings here. */
	public LinphoneCall simulateIncomingCall(String from) throws LinphoneCoreException {
		return addCall(new LinphoneCall(interpretUrl(from), CallDirection.Incoming), State.IncomingReceived);
	}

	/** The called party answers the current outgoing call. */
	public void simulateRemoteAnswer() {
		LinphoneCall call = getCurrentCall();
		if (call != null && call.getState() == State.OutgoingRinging)
			changeState(call, State.Connected);
	}

	/** The other party hangs up the current call. */
	public void simulateRemoteHangUp() {
		terminateCall(getCurrentCall());
	}

	private LinphoneCall addCall(LinphoneCall call, State state) {
		calls.add(call);
		changeState(call, state);
		return call;
	}

	private void changeState(LinphoneCall call, State state) {
		call.setState(state);
		// Listeners run at once, on the calling thread and inside the method that changed the
		// state, whereas the SDK's core reports state changes from its iterate() loop.
		for (LinphoneCoreListener listener : new ArrayList<LinphoneCoreListener>(listeners))
			listener.callState(this, call, state, state.name());
	}
}
