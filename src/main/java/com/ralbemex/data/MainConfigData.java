package com.ralbemex.data;

/**
 * One main-screen tab: the fragment class it shows, its icon selector, its name, and optional
 * params handed to the fragment as "key_fragment" (the loan tabs pass their portal URL).
 */
public class MainConfigData {
	private Class<?> fg;
	private int tabSelector;
	private String tabName;
	private String params;

	public MainConfigData(Class<?> fg, int tabSelector, String tabName) {
		this(fg, tabSelector, tabName, null);
	}

	public MainConfigData(Class<?> fg, int tabSelector, String tabName, String params) {
		this.fg = fg;
		this.tabSelector = tabSelector;
		this.tabName = tabName;
		this.params = params;
	}

	public Class<?> getFg() {
		return fg;
	}

	public int getTabSelector() {
		return tabSelector;
	}

	public String getTabName() {
		return tabName;
	}

	public String getParams() {
		return params;
	}
}
