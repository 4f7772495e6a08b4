// Stand-in for the Play licensing library's (LVL) ServerManagedPolicy. It keeps no state: the
// stand-in LicenseChecker refuses every check.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	/**
	 * The library's class implements Policy; this one does not, and it ignores both arguments.
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
