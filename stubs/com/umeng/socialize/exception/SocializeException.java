package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng share SDK: the error passed to a failed sign-in.
 */
public class SocializeException extends Exception {
	public SocializeException(String message) {
		super(message);
	}
}
