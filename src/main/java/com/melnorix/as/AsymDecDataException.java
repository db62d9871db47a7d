/*
 * Checked exception whose getMessage returns the string given at construction.
 */
package com.melnorix.as;

public class AsymDecDataException extends Exception{
	private String msg;
	public AsymDecDataException(String msg){
		this.msg = msg;
	}
	public String getMessage(){
		return msg;
	}

}
