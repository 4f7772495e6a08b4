/*
 * Stand-in for the Linphone SDK's SIP engine (org.linphone.core): the engine's checked error.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
	public LinphoneCoreException(String message) {
		super(message);
	}
}
