package com.brinovik.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Filtro que, con el root logger en WARN o superior, rechaza los eventos WARN/ERROR/FATAL
 * originados en paquetes propios; el resto se acepta.
 * 
 */
public class ExcepcionesPropiasFilter extends Filter {

    @Override
    public int decide(LoggingEvent event) {
        Logger rootLogger = Logger.getRootLogger();
        // solo lo aplica si el root esta en WARN o superior
        if (rootLogger.getLevel().isGreaterOrEqual(Level.WARN)) {
            // solo a los niveles mayores al INFO/DEBUG
            if (Level.ERROR.equals(event.getLevel()) 
                    || Level.WARN.equals(event.getLevel()) 
                    || Level.FATAL.equals(event.getLevel())) {
                // origen: la clase de la excepcion o, si no hay, el logger
                String mensaje;
                // The exception class takes priority over the logger name: an own-package logger
                // with a third-party exception is accepted.
                if(event.getThrowableInformation()!=null && event.getThrowableInformation().getThrowable()!=null) {
                    mensaje = event.getThrowableInformation().getThrowable().getClass().getCanonicalName();
                } else {
                    mensaje = event.getLoggerName();
                }
                if (mensaje!=null
                        && (mensaje.startsWith("com.brinovik.")
                        || mensaje.startsWith("com.ia.")
                        || mensaje.startsWith("coop.tecso."))) {
                    // Denied only for WARN, ERROR or FATAL while the root is at WARN or above.
                    // With the root at INFO or lower, every event passes.
                    return DENY;
                }
            }
        }
        // ACCEPT ends the filter chain, so later filters never see these events.
        return ACCEPT;
    }
}
