/*
 * Callback that receives a PrinterEventObject when a printer status changes.
 */
package hfl.argentina;

import java.util.EventListener;

public interface PrinterEventListener extends EventListener
{  
    public void statusChanged(PrinterEventObject evt);
}
