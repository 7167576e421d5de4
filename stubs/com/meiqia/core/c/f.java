/* Stand-in for a Meiqia chat SDK class the app names "com.meiqia.core.c.f" (obfuscated): a chat
 * message, as listed by the unread-message query. The app only counts them. */
package com.meiqia.core.c;

public class f {
}
