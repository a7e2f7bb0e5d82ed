package com.brinovik.log4j;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Implementations write through superAppend without going back into the buffer, or flushes would
 * recurse.
 */
public interface IBufferedAppender {
    
    /**
     * Realiza el append de acuerdo al comportamiento normal esperado por la configuracion, 
     * independientemente del buffer.
     */
    void superAppend(LoggingEvent event);
    
    /**
     * Cambia el tamaño del buffer.
     */
    void setBufferSize(int bufferSize);

}
