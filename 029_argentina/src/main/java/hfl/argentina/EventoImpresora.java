/*
 * Keeps the latest EstadoImpresora and tells each registered PrinterEventListener when it is
 * replaced. Listeners read the new flags back through getPrinterStatus, because the event is built
 * from this notifier alone.
 */
package hfl.argentina;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class EventoImpresora implements PrinterEventListener{
	private List listeners;
	private Estados_Fiscales_RG3561.EstadoImpresora estado;

	public EventoImpresora(){
		estado = new Estados_Fiscales_RG3561.EstadoImpresora();
		listeners = new ArrayList();
		listeners.add(this);
	}

	public void addPrinterEventListener(PrinterEventListener l){
		listeners.add(l);
	}

	public void setPrinterStatus(Estados_Fiscales_RG3561.EstadoImpresora e) {
		// The assignment comes before notification, so every listener sees the new object. A
		// listener that was added twice is notified twice.
		estado = e;
		ListIterator it = listeners.listIterator();
		while(it.hasNext())
			((PrinterEventListener)it.next()).statusChanged(new PrinterEventObject(this,this));
	}

	public Estados_Fiscales_RG3561.EstadoImpresora getPrinterStatus(){ return estado;	}

	public void statusChanged(PrinterEventObject event) { }

} // fin class EventoImpresora
