package com.ralbemex.data;

/**
 * A phone contact, filled field by field from the contacts provider.
 */
public class ContactsInfo {
	public String name;
	public String phone;
}
