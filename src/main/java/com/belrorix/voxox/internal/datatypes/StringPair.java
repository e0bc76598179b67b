/*
 * Holds two mutable strings, both null until set, with plain accessors and no equality override.
 */
package com.belrorix.voxox.internal.datatypes;

public class StringPair  {


	private String first;
	private String second;

	public void setFirst(String first){
		this.first=first;
	}
	
	public void setSecond(String second){
		this.second=second;
	}
	
	public String getSecond(){
		return this.second;
	}
	
	public String getFirst(){
		  return this.first;
	}
}
