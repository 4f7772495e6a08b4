/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): who placed a call.
 */
package org.linphone.core;

public enum CallDirection {
	Incoming, Outgoing
}
