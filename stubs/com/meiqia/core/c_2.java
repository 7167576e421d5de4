/* Stand-in for a Meiqia chat SDK enum the app names "com.meiqia.core.c_2" (obfuscated): how a new
 * conversation is routed. */
package com.meiqia.core;

public enum c_2 {
	/** To the chosen agent group. */
	REDIRECT_GROUP
}
