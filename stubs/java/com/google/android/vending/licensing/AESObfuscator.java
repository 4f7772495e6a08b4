// Stand-in for the Play licensing library's (LVL) AESObfuscator. This stand-in stores and
// obfuscates nothing: no licence response is ever cached.
package com.google.android.vending.licensing;

public class AESObfuscator {
	/**
	 * Its arguments are ignored; the library's constructor derives its cipher key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
