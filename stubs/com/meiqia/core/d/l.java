/* Stand-in for a Meiqia chat SDK interface the app names "com.meiqia.core.d.l" (obfuscated): the
 * result of initialising the chat service. */
package com.meiqia.core.d;

public interface l {

	/** The service is ready for this client. */
	void a(String clientId);

	/** The service could not be initialised. */
	void a(int code, String message);
}
