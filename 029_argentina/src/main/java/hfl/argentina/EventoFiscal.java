/*
 * Notifies registered FiscalEventListeners, in registration order, that a command started or
 * finished. HasarDataContainer fires the start before its HTTP send and the finish after storing
 * the reply, so a failed connection yields a start without a finish.
 */
package hfl.argentina;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class EventoFiscal implements FiscalEventListener{
	private List listeners;

	public EventoFiscal() {
		listeners = new ArrayList();
		// Registers itself first, so its own empty handlers run before any external listener.
		listeners.add(this);
	}

	public void addFiscalEventListener(FiscalEventListener l) {
		listeners.add(l);
	}

	public void setComandoEnProceso() {
		ListIterator it = listeners.listIterator();
		while(it.hasNext())
			((FiscalEventListener)it.next()).processChanged(new FiscalEventObject(this,this));
	}

	public void setComandoProcesado() {
		ListIterator it = listeners.listIterator();
		while(it.hasNext())
			((FiscalEventListener)it.next()).endProcessChanged(new FiscalEventObject(this,this));
	}

	public void processChanged(FiscalEventObject event) {}

	public void endProcessChanged(FiscalEventObject event) {}

} // fin class EventoFiscal
