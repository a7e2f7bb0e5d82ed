package com.brinovik.log4j;

import org.apache.commons.collections.buffer.CircularFifoBuffer;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Logica comun de los appenders con buffer.
 * Tiene dos buffer circulares:   <br>
 * 1) El propio buffer de cada appender que usa la logica <br>
 * 2) Un buffer estatico, compartido, que almacena todos los eventos y se vuelca con appendStaticBufferEvents <br>
 * 
 * Mientras la opcion bufferedLogging esta on : 
 * 1) los eventos se acumulan en el buffer propio sin escribirse <br>
 * 2) cuando el buffer propio recibe un error/fatal, se escribe el buffer completo y se vacia <br>
 * 3) si el buffer propio esta lleno y se descarta un evento de nivel TRACE, ese evento se escribe <br>
 *
 * Mientras la opcion bufferedLogging esta off:
 * 1) cada evento se escribe directamente, ademas de guardarse en el buffer propio.
 * 2) al volcar el buffer estatico, este se vacia y se descarta.
 */
public class BufferedAppenderHelper {

    private static final int DEFAULT_BUFFER_SIZE = 256;

    /**
     * Static, so every helper and appender shares one mode.
     */
    private static boolean bufferedLogging = true;

    /**
     * Buffer propio del appender.
     */
    private CircularFifoBuffer buffer;

    /**
     * Shared by every helper; its size follows whichever helper last called setBufferSize.
     */
    private static CircularFifoBuffer staticBuffer;

    private final IBufferedAppender appender;

    /**
     * Crea el helper para el appender recibido, con el tamaño de buffer de la configuracion
     * (256 eventos por defecto). Este appender es donde se escriben los eventos almacenados.
     */
    public BufferedAppenderHelper(IBufferedAppender appender) {
        super();
        this.appender= appender;
        configure();
    }

    /**
     * Lee las propiedades de sistema bufferedLogging y bufferSize.
     */
    private void configure() {
        try {
            String prop = System.getProperty("bufferedLogging");
            if (StringUtils.isNotBlank(prop)) {
                // Boolean.valueOf gives false for anything other than "true", ignoring case.
                bufferedLogging = Boolean.valueOf(prop);
            }
        } catch (Exception e) {
        } finally {
            System.out.println("Log4J: bufferedLogging " + (bufferedLogging ? "activated" : "deactivated") + " ("
            + appender.getClass().getSimpleName() + ")");
        }
        try {
            // A missing or non-numeric property throws here and falls back to 256.
            setBufferSize(Integer.parseInt(System.getProperty("bufferSize")));
        } catch (Exception e) {
            setBufferSize(DEFAULT_BUFFER_SIZE);
        }
    }

    /**
     * Cambia el tamaño del buffer propio y del buffer estatico.
     */
    public synchronized void setBufferSize(int bufferSize) {
        buffer = resizeBuffer(buffer, bufferSize);
        // The class lock is needed because staticBuffer is shared; the instance lock only covers
        // this helper's buffer.
        synchronized (BufferedAppenderHelper.class) {
            staticBuffer = resizeBuffer(staticBuffer, bufferSize);
        }
    }

    /**
     * Cambia el tamaño del buffer recibido y lo devuelve.
     */
    private CircularFifoBuffer resizeBuffer(CircularFifoBuffer buf, int bufferSize) {
        // At the same size the existing buffer is kept, so repeated calls keep stored events and
        // print nothing.
        if (buf!=null && buf.maxSize()==bufferSize) {
            return buf;
        }
        System.out.println("Log4J: bufferSize set to " + bufferSize);
        CircularFifoBuffer newBuffer = new CircularFifoBuffer(bufferSize);
        if (buf!=null) {
            // Shrinking keeps the newest events; the circular buffer evicts the oldest.
            newBuffer.addAll(buf);
        }
        return newBuffer;
    }

    /**
     * Procesa un evento nuevo en el buffer propio y siempre lo almacena en el buffer estatico.
     */
    public synchronized void buffer(LoggingEvent event) {
        bufferForOutput(event);
        addToStaticBuffer(event);
    }

    private void bufferForOutput(LoggingEvent event) {
        // sin buffering, se escribe directamente
        if (!bufferedLogging) {
            // Written now and still stored below, so the own buffer holds recent output even when
            // unbuffered.
            appender.superAppend(event);
        }
        // buffer propio
        if (buffer!=null && !buffer.contains(event)) {
            if (buffer.isFull()) {
                // Evicted here rather than by add, so a TRACE event can be written before it is
                // lost.
                LoggingEvent removedElement = (LoggingEvent) buffer.remove();
                // si se descarta un evento TRACE por falta de lugar, se escribe
                if (removedElement!=null && bufferedLogging && Level.TRACE.equals(removedElement.getLevel())) {
                    appender.superAppend(removedElement);
                }
            }
            buffer.add(event);
        }
        // Si no queda activo el bufferedLogging, entonces no loggea mas nada adicional.
        if (!bufferedLogging) {
            // Unbuffered events were already written, so ERROR triggers no flush.
            return;
        }
        Level level = event.getLevel();
        if (Level.ERROR.equals(level) || Level.FATAL.equals(level)) {
            // cuando ocurre un error, se escribe todo el buffer
            for (Object o : buffer) {
                LoggingEvent ev = (LoggingEvent) o;
                appender.superAppend(ev);
            }
            buffer.clear();
        }
    }

    private static void addToStaticBuffer(LoggingEvent event) {
        synchronized(BufferedAppenderHelper.class) {
            if (staticBuffer!=null && !staticBuffer.contains(event)) {
                if (staticBuffer.isFull()) {
                    staticBuffer.remove();
                }
                staticBuffer.add(event);
            }
        }
    }

    /**
     * Escribe en el appender recibido todos los eventos del buffer estatico.
     * Sin bufferedLogging, el buffer estatico se descarta despues.
     */
    public synchronized static void appendStaticBufferEvents(WriterAppender appender) {
        if (staticBuffer==null) {
            return;
        }
        // The static synchronized method holds the class lock, the same one addToStaticBuffer
        // uses, so no event is added during iteration.
        for (Object o : staticBuffer) {
            LoggingEvent ev = (LoggingEvent) o;
            appender.append(ev);
        }
        if (!BufferedAppenderHelper.bufferedLogging && staticBuffer!=null) {
            // se descarta el buffer estatico para que no almacene mas eventos
            staticBuffer.clear();
            // Null stops addToStaticBuffer from storing more events; a later setBufferSize creates
            // a new buffer.
            staticBuffer = null;
        }
    }

}
