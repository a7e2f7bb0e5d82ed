package com.brinovik.log4j;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appender (de consola) que funciona de Buffer para el append.
 * No envia los elementos de log a menos que se encuentre un error/fatal en la cola.
 * 
 */
public class BufferedConsoleAppender extends ConsoleAppender implements IBufferedAppender {

    /**
     * Created in the field initializer, so each appender instance reads the system properties
     * once.
     */
    BufferedAppenderHelper helper = new BufferedAppenderHelper(this);

    /**
     * Va a llegar al buffer a traves de los thread que ejecutaron el append
     */
    @Override
    protected void subAppend(LoggingEvent event) {
        // Replaces the direct write; output happens only through superAppend.
        helper.buffer(event);
    }
    
    /**
     * Realiza el append de acuerdo al comportamiento normal esperado por la configuracion, 
     * independientemente del buffer.
     */
    @Override
    public void superAppend(LoggingEvent event) {
        // Calls the parent subAppend, not this override, so writing does not loop back into the
        // helper.
        super.subAppend(event);
    }

    /**
     * Cambia el tamaño del buffer.
     */
    @Override
    public void setBufferSize(int bufferSize) {
        helper.setBufferSize(bufferSize);
    }
    
}
