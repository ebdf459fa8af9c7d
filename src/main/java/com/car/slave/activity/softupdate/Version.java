/*
 * Serializable update details passed as an Intent extra; force 1 marks a forced update.
 */
package com.car.slave.activity.softupdate;

import java.io.Serializable;

public class Version implements Serializable
{
	public String version;
	
	public String size;
	
	public String desc;
	
	public String url;
	
	public int force;
}
