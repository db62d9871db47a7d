/*
 * Checked exception holding a message that getMessage returns as given.
 */
package com.melnorix.as;

public class SignException extends Exception{
	private String msg;
	public SignException(String msg){
		this.msg = msg;
	}
	public String getMessage(){
		return msg;
	}
}
