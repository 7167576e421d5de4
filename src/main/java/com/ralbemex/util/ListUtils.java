package com.ralbemex.util;

import java.util.Collection;

/**
 * Small list checks.
 */
public class ListUtils {

	/** True for a null or empty list. */
	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}
}
