/*
 * Listens for fiscal events from the hfl.argentina library and only prints a fixed console line
 * for each callback, keeping no state.
 */
package com.brinovik.ftpos.spool.impl.hasar2G;

import hfl.argentina.FiscalEventListener;
import hfl.argentina.FiscalEventObject;

public class EventosFiscalesH1000 implements FiscalEventListener{
   
	public void processChanged(FiscalEventObject args) {
		System.out.println("** Hasar comando procesado");
		
	}
	
	public void endProcessChanged(FiscalEventObject args) {
		System.out.println("** Hasar comando en proceso");
		
	}

}
