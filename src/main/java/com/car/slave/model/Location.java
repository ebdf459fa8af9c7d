/*
 * Location value set once through the constructor and read only through getters. loginIM in
 * SystemFunc sends its coordinates, city, district and address to the IM login.
 */
package com.car.slave.model;

/**
 * 用户定位
 */
public class Location {
	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String district;
	private String address;

	public Location(double latitude, double longitude, String province, String city, String district, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}
}
