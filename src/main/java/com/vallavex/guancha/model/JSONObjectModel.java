/*
 * Parsed reply holder: status defaulting to -100, message, untyped value and raw JSON text.
 */
package com.vallavex.guancha.model;

public class JSONObjectModel {
	
	public int status=-100;
	public String msg=null;
	public Object value=null;
	public String json=null;
}
