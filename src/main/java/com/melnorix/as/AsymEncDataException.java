/*
 * Checked exception carrying a message; getMessage returns the stored string.
 */
package com.melnorix.as;

public class AsymEncDataException extends Exception{
	private String msg;
	public AsymEncDataException(String msg){
		this.msg = msg;
	}
	public String getMessage(){
		return msg;
	}

}
