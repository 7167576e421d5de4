/*
 * Describes one bank for display: an id, a full name, a short name, a logo resource ID, a sort
 * value and a focus flag.
 */
package com.ralbemex.data;

public class BankInfo {
	private String id; // 银行id
	private String name;//银行名字
	private String shortName; // 简称
	private int logoResId; // logo的资源ID
    /**
     * Starts false and is reached only through getIsFocus and setIsFocus.
     */
    private boolean isFocus = false;
    private int sort;


    public boolean getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    /**
     * Stores id, name, shortName and sort directly and takes the logo resource ID from light2. For
     * example, passing a drawable ID as light2 makes getlogoResId return that ID.
     */
    public BankInfo(String id, String name, String shortName, int light, int light2, int sort, int offline,
                    int focused, int bankproducttype, int cardfacename, int cardPreference) {
		super();
		this.id = id;
		this.name = name;
		this.shortName = shortName;
		this.logoResId = light2;
        this.sort = sort;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

    public int getlogoResId() {
        return logoResId;
    }

    public void setlogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
