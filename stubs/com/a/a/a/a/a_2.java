// Stand-in for the licence-checking library's obfuscator: there is no licence server here.
package com.a.a.a.a;

/** Takes the salt, package name and device id that a real policy would scramble its cache with. */
public class a_2 {
	public a_2(byte[] salt, String packageName, String deviceId) {
	}
}
