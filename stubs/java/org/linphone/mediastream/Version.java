/*
 * Stand-in for the Linphone SDK's org.linphone.mediastream.Version (the SDK is not served
 * anywhere reachable): only the Android version check the app calls.
 */
package org.linphone.mediastream;

import android.os.Build;

public class Version {
	public static boolean sdkAboveOrEqual(int value) {
		return Build.VERSION.SDK_INT >= value;
	}
}
