/*
 * Abstract base exposing a private id via findId; subclasses supply getName.
 */
package com.selvovel.www.proj.saolou;

public abstract class Test {
	
	private int id;
	private String name;
	
	public int findId(){
		return id;
	}
	
	public abstract String getName();

}
