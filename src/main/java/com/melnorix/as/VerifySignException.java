/*
 * Checked exception; getMessage returns exactly the string the constructor received.
 */
package com.melnorix.as;

public class VerifySignException extends Exception{
	private String msg;
	public VerifySignException(String msg){
		this.msg = msg;
	}
	public String getMessage(){
		return msg;
	}

}
