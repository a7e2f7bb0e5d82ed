/*
 * Holds only a logger created for the runtime class and declares no other members.
 */
package com.brinovik.ftpos.lote;

import org.apache.log4j.Logger;

public class ImportarLoteTarjetaHelper {

	protected final Logger logger = Logger.getLogger(getClass());
}
