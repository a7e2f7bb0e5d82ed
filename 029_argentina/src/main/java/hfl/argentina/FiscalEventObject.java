/*
 * Event handed to fiscal listeners; EventoFiscal sets both the source and the public fiscal field
 * to itself.
 */
package hfl.argentina;

import java.util.EventObject;

public class FiscalEventObject extends EventObject {
		 public EventoFiscal fiscal;
		 public FiscalEventObject(Object source, EventoFiscal fiscal) {
		 super(source);
		 this.fiscal = fiscal;
		 }

	public EventoFiscal getEventoFiscal() {
		return fiscal;
	}
}
