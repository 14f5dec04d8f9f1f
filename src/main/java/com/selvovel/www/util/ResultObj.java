/*
 * Holds the status and data key names and the success status value.
 */
package com.selvovel.www.util;

public class ResultObj {
	
	public static final String STATUS = "status";
	public static final String DATA = "data";	
	
	public static final String IS_OK = "0";
	
}
