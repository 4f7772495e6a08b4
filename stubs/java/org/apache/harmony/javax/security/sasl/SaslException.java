// Stand-in for aSmack's org.apache.harmony.javax.security.sasl.SaslException (only ever shipped in
// loose aSmack jars). Chat_Service only catches it; Smack 4.0.7 on the JVM throws the JDK's
// javax.security.sasl.SaslException, which its IOException catch handles.
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

/**
 * Only a no-argument constructor; the library's class also takes a message and a cause.
 */
public class SaslException extends IOException {
	private static final long serialVersionUID = 1L;
}
