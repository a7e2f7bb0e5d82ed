/*
 * A writer appender over the given stream whose events go through the buffering helper. The helper
 * decides when each event is written, then calls back superAppend to reach the parent's normal
 * write path.
 */
package com.brinovik.log4j;

import java.io.OutputStream;

import org.apache.log4j.Layout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

public class BufferedWriterAppender extends WriterAppender implements IBufferedAppender {

    BufferedAppenderHelper helper;

    public BufferedWriterAppender(Layout layout, OutputStream stream) {
        super(layout, stream);
        // The helper is built here because it needs the appender reference, and the parent
        // constructor has already set the layout and stream by this point.
        helper = new BufferedAppenderHelper(this);
    }

    @Override
    protected void subAppend(LoggingEvent event) {
        helper.buffer(event);
    }

    @Override
    public void superAppend(LoggingEvent event) {
        super.subAppend(event);
    }

    @Override
    public void setBufferSize(int bufferSize) {
        helper.setBufferSize(bufferSize);
    }

}
