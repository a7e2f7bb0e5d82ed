package com.brinovik.log4j;

import org.apache.commons.collections.buffer.CircularFifoBuffer;
import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appender que funciona de Buffer para el append.
 * No envia los elementos de log al appender referenciado a menos que se encuentre un error/fatal en la cola.
 * 
 */
public class BufferedAppender extends WriterAppender {

    private static final int DEFAULT_BUFFER_SIZE = 128;
    
    /**
     * Holds at most the buffer size in events. When it is full, adding an event drops the oldest
     * one without writing it.
     */
    private CircularFifoBuffer buffer; 
    
    private WriterAppender appenderRef;
    
    /**
     * Crea el appender con un buffer circular de 128 eventos, y apunta a un null.
     * El appender referenciado se asigna luego con setAppenderRef.
     */
    public BufferedAppender() {
        this(null);
    }
    
    /**
     * Crea el appender con un buffer circular de 128 eventos, y el appender referenciado es el parametro de entrada.
     * Este appender es donde se escriben todos los eventos almacenados.
     * @param appenderRef
     */
    public BufferedAppender(WriterAppender appenderRef) {
        super();
        this.appenderRef = appenderRef;
        // Runs after appenderRef is set. The buffer is still null here, so no events are copied.
        setBufferSize(DEFAULT_BUFFER_SIZE);
    }
    
    /**
     * Cambia el appender (sobre el cual se hace el append) a esta referencia.
     * @param appender
     */
    public void setAppenderRef(WriterAppender appender) {
        this.appenderRef= appender;
    }
    
    /**
     * Cambia el tamaño del buffer, conservando los eventos ya almacenados.
     * @param bufferSize
     */
    public void setBufferSize(int bufferSize) {
        // Shrinking keeps only the newest events. Example: 128 stored and resized to 100 loses the
        // oldest 28.
        CircularFifoBuffer newBuffer = new CircularFifoBuffer(bufferSize);
        if(buffer!=null)
            newBuffer.addAll(buffer);
        buffer = newBuffer;
    }
    
    /**
     * Esta rutina es la unica que se sobreescribe. Notar que si bien se encola la operacion,
     * el append se hace a nivel clase (no por subAppend).
     */
    @Override
    public void append(LoggingEvent event) {
        // Added before the level check, so an ERROR is written together with the events that came
        // before it.
        buffer.add(event);
        Level level = event.getLevel();
        if (Level.ERROR.equals(level) || Level.FATAL.equals(level)) {
            for(Object o : buffer) {
                LoggingEvent ev = (LoggingEvent)o;
                // Requires appenderRef to be set by now; the no-argument constructor leaves it
                // null.
                appenderRef.append(ev);
            }
            // Cleared after the flush so the next ERROR does not write these events again.
            buffer.clear();
        }
    }
}
