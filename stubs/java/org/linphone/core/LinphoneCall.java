/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): one call and its state. No
 * audio flows; "connected" only starts the clock that gives the call's duration.
 */
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {
	public enum State {
		/**
		 * The SDK's State has more values, such as OutgoingInit, StreamsRunning and CallReleased;
		 * only these four occur here.
		 */
		IncomingReceived, OutgoingRinging, Connected, CallEnd
	}

	private final LinphoneAddress remote;
	private final LinphoneCallLog log;
	private State state;
	private long connessa;

	LinphoneCall(LinphoneAddress remote, CallDirection direction) {
		this.remote = remote;
		log = new LinphoneCallLog(direction);
	}

	void setState(State newState) {
		if (newState == State.Connected)
			connessa = SystemClock.elapsedRealtime();
		else if (newState == State.CallEnd)
			log.duration = getDuration();
		state = newState;
	}

	public State getState() {
		return state;
	}

	public LinphoneAddress getRemoteAddress() {
		return remote;
	}

	public LinphoneCallLog getCallLog() {
		return log;
	}

	/** Seconds connected so far; once the call has ended, its whole duration. */
	public int getDuration() {
		return state == State.Connected ? (int) ((SystemClock.elapsedRealtime() - connessa) / 1000) : log.duration;
	}
}
