package com.ralbemex.data;

/**
 * A bank branch: name, address, phone, position and the distance text shown ("<100m", "350m",
 * "1.2km"). Longitude and latitude stay 0 when the reply has none.
 */
public class BankAddrData {
	private String cnetpointname;
	private String caddr;
	private String cphone;
	private double clng;
	private double clat;
	private String distance;

	public String getCnetpointname() {
		return cnetpointname;
	}

	public void setCnetpointname(String cnetpointname) {
		this.cnetpointname = cnetpointname;
	}

	public String getCaddr() {
		return caddr;
	}

	public void setCaddr(String caddr) {
		this.caddr = caddr;
	}

	public String getCphone() {
		return cphone;
	}

	public void setCphone(String cphone) {
		this.cphone = cphone;
	}

	public double getClng() {
		return clng;
	}

	public void setClng(double clng) {
		this.clng = clng;
	}

	public double getClat() {
		return clat;
	}

	public void setClat(double clat) {
		this.clat = clat;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
