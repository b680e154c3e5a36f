/*
 * Checked exception holding an optional message or cause; toString returns only the message, which
 * is null for the no-argument constructor.
 */
package com.dorvitra.platformsdk.businesstypes;

public class RaiseEventException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public RaiseEventException(){
		super();
    }
	
	public RaiseEventException(String message){
		super(message);
    }
	
	public RaiseEventException(Throwable cause){
		super(cause);
    }
	
	@Override
	public String toString(){
		return super.getMessage();
    }
}
