// Stand-in for the licence-checking library's callback type: there is no licence server here.
package com.a.a.a.a;

/** Receives the result of a licence check: a(reason) allow, b(reason) don't allow, c(code) error. */
public interface m {
	void a(int reason);

	void b(int reason);

	void c(int errorCode);
}
