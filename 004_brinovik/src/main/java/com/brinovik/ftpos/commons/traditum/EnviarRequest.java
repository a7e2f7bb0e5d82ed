/*
 * Holds a message body and its type code, one of the three constants below.
 */
package com.brinovik.ftpos.commons.traditum;

public class EnviarRequest {
	
	public static final String TYPE_HL7_24 = "SI";
	public static final String TYPE_HL7_26 = "HB";
	public static final String TYPE_XML = "AS";
	
	public String Msg;
	public String MsgType;
	
}
