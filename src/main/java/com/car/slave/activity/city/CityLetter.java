/*
 * Groups cities under one uppercase initial, which serves both as an expandable-list group and as
 * a label in the letter index bar.
 */
package com.car.slave.activity.city;

import java.util.ArrayList;
import java.util.List;

public class CityLetter implements Comparable<CityLetter>{


	public String name;
	
	public List<City> cityList;
	
	public CityLetter(String name) {
		super();
		// Only the first character is kept and uppercased, so "beijing" becomes "B"; the name must
		// be non-empty.
		this.name = String.valueOf(name.charAt(0)).toUpperCase();
	}
	
	public void addCity(City city){
		// The list is created on the first add, so a group with no cities keeps a null list.
		if (cityList == null){
			cityList = new ArrayList<City>();
		}
		cityList.add(city);
	}

	@Override
	public int compareTo(CityLetter another) {
		if (name == null){
			return 0;
		}
		return name.compareTo(another.name);
	}
	@Override
	public boolean equals(Object o) {
		try{
			if (o instanceof CityLetter){
				return name.endsWith(((CityLetter)o).name);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	};
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
