/*
 * Holds plan detail strings: id, buy date and two mileages. getTest builds a list of fifteen
 * separate instances with every field left null.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String programId;

	public String buyDate;
	
	public String lastMileage;
	
	public String curMileage;
	
	public static List<ProgramDetail> getTest(){
		List<ProgramDetail> data=new ArrayList<ProgramDetail>();
		for(int i=0;i<15;i++){
			ProgramDetail m=new ProgramDetail();
			data.add(m);
		}
		return data;
	}
	
}
