/*
 * Checked exception; getMessage returns the message string passed to the constructor.
 */
package com.melnorix.as;

public class DecDataException extends Exception{
	private String msg;
	public DecDataException(String msg){
		this.msg = msg;
	}
	public String getMessage(){
		return msg;
	}
}
