/*
 * Abstract SiTEF base that adds no members of its own to TEF.
 */
package com.brinovik.ftpos.plugin.tef.sitef.controlador;

import com.brinovik.ftpos.plugin.tef.modelo.TEF;

public abstract class SiTEFController extends TEF {

	
	
	
}
