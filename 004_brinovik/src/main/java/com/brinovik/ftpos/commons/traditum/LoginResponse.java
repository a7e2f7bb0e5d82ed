/*
 * Holds an access token and its lifetime as an int.
 */
package com.brinovik.ftpos.commons.traditum;

public class LoginResponse {

	public String access_token;
	public int expires_in;
	
}
