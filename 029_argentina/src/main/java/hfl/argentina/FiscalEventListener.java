/*
 * Callbacks EventoFiscal calls on each registered listener before a send and after the reply.
 */
package hfl.argentina;

import java.util.EventListener;

public interface FiscalEventListener extends EventListener {
	void processChanged(FiscalEventObject event);
	void endProcessChanged(FiscalEventObject event);
}
