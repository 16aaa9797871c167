/*
 * Static helpers that produce a random numeric id string and test a string for null or empty.
 */
package com.callavel.xbl;

import java.util.UUID;

public class Utils {
	
	public static String generateGlobalId(){
		return String.valueOf(Math.abs(UUID.randomUUID().toString().hashCode()));
	}
	
	public static boolean isStringEmpty(String value){
		return value==null||"".equals(value);
	}
}
