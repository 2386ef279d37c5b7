// Stand-in for the licence-checking library's policy: there is no licence server here.
package com.a.a.a.a;

import android.content.Context;

/** The policy that decides on a server's answer; with no server it never allows. */
public class t {
	public t(Context context, a_2 obfuscator) {
	}

	boolean allowAccess() {
		return false;
	}
}
