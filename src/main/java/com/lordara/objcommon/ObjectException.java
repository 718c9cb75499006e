/*
 * A checked exception that carries a server fault's numeric code along with its message.
 */
package com.lordara.objcommon;

public class ObjectException extends Exception {
	
	public final int code;
	
	public ObjectException(int code, String message) {
		super(message);
		this.code = code;
	}
}
