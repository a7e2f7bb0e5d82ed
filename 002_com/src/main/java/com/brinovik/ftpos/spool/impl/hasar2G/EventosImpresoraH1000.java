package com.brinovik.ftpos.spool.impl.hasar2G;

import hfl.argentina.PrinterEventListener;
import hfl.argentina.PrinterEventObject;

/**
 * Listener for the printer status changes of the Hasar fiscal library; like EventosFiscalesH1000
 * it only logs to standard output.
 */
public class EventosImpresoraH1000 implements PrinterEventListener {

	public void statusChanged(PrinterEventObject args) {
		System.out.println("** Hasar cambio de estado de la impresora");
	}

}
