package com.ralbemex.data;

/**
 * A calculator tool or search shortcut: its id, the fragment that shows it (null for shortcuts),
 * its name and an int that is the icon resource for tools (RalbemexMap's toolsInfoMap) and the
 * page type for the search shortcuts, which open it through Utility.openPageByType.
 */
public class ToolInfo {
	private String id;
	private Class<?> fclass;
	private String name;
	private int icorn;

	public ToolInfo(String id, Class<?> fclass, String name, int icorn) {
		this.id = id;
		this.fclass = fclass;
		this.name = name;
		this.icorn = icorn;
	}

	public String getId() {
		return id;
	}

	public Class<?> getFclass() {
		return fclass;
	}

	public String getName() {
		return name;
	}

	public int getIcorn() {
		return icorn;
	}
}
