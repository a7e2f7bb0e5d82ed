/*
 * A daily rolling file appender that sends each event to the shared buffering helper. The helper
 * calls back superAppend, which writes through the parent's normal subAppend only when the
 * buffering rules release the event.
 */
package com.brinovik.log4j;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

public class BufferedDailyRollingFileAppender extends DailyRollingFileAppender implements IBufferedAppender {

    BufferedAppenderHelper helper = new BufferedAppenderHelper(this);
    private final LogBackupPurger purger = new LogBackupPurger();

    public void setMaxBackupIndex(int maxBackupIndex) {
        purger.setMaxBackupIndex(maxBackupIndex);
    }

    @Override
    protected void subAppend(LoggingEvent event) {
        if(event==null) return;
        // The purge check runs for every event, including events the helper keeps buffered. A file
        // or pattern that is still null just returns early.
        purger.purgeIfPeriodChanged(getFile(), getDatePattern());
        helper.buffer(event);
    }

    @Override
    public void superAppend(LoggingEvent event) {
        if(event==null) return;
        super.subAppend(event);
    }

    @Override
    public void setBufferSize(int bufferSize) {
        helper.setBufferSize(bufferSize);
    }

}
