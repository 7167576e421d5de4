/* Stand-in for a Meiqia chat SDK interface the app names "com.meiqia.core.d.j" (obfuscated): the
 * answer to the unread-message query. */
package com.meiqia.core.d;

import com.meiqia.core.c.f;

import java.util.List;

public interface j {

	/** The unread messages (empty when there are none). */
	void a(List<f> messages);

	/** The query failed. */
	void a(int code, String message);
}
