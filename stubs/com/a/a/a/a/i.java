// Stand-in for the licence-checking library's checker: there is no licence server here, so every
// check is refused.
package com.a.a.a.a;

import android.content.Context;

/** Checks the licence with the policy; as no server answers, the callback always hears b(). */
public class i {
	/** The reason the policy gives when the server could not be reached. */
	public static final int RETRY = 291;

	final t policy;

	public i(Context context, t policy, String publicKey) {
		this.policy = policy;
	}

	/** Runs a check and reports it to the callback. */
	public synchronized void a(m callback) {
		if (policy.allowAccess()) {
			callback.a(0);
		} else {
			callback.b(RETRY);
		}
	}

	/** Releases the checker. */
	public synchronized void a() {
	}
}
