/*
 * Checked exception whose getMessage returns the constructor's message string unchanged.
 */
package com.melnorix.as;

public class EncDataException extends Exception{
	private String msg;
	public EncDataException(String msg){
		this.msg = msg;
	}
	public String getMessage(){
		return msg;
	}
}
