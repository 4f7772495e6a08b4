// Stand-in for the Play licensing library's (LVL) LicenseChecker. There is no Play licensing
// service here and no key handling: every check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	/** The reason this stand-in gives for every refusal. */
	private static final int NOT_LICENSED = 1;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		// This stub refuses at once on the caller's thread, whereas the library asks Google Play's
		// licensing service first.
		callback.dontAllow(NOT_LICENSED);
	}
}
