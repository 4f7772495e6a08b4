// Stand-in for the Play licensing library's (LVL) LicenseChecker. There is no Play licensing
// service here and no key handling: every check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	/** LVL's Policy.NOT_LICENSED reason code. */
	private static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
