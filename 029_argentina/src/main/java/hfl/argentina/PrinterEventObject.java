/*
 * Event that carries an EventoImpresora along with the object that raised it.
 */
package hfl.argentina;

import java.util.EventObject;

public class PrinterEventObject extends EventObject
{
    public PrinterEventObject(Object source,EventoImpresora prn)
    {
        super(source);
        printer = prn;
    }
    

    public EventoImpresora getEventoImpresora()
    {
        return printer;
    }

    /**
     * Public field, so callers can read or replace it without using the getter.
     */
    public EventoImpresora printer;
}
