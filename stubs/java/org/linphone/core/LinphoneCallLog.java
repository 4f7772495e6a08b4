/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): the record of one call.
 */
package org.linphone.core;

public class LinphoneCallLog {
	private final CallDirection direction;
	private final long timestamp = System.currentTimeMillis();
	int duration;

	LinphoneCallLog(CallDirection direction) {
		this.direction = direction;
	}

	public CallDirection getDirection() {
		return direction;
	}

	/** When the call started, in milliseconds since 1970. */
	public long getTimestamp() {
		return timestamp;
	}

	/** Seconds the call was connected (0 if never answered). */
	public int getCallDuration() {
		return duration;
	}
}
