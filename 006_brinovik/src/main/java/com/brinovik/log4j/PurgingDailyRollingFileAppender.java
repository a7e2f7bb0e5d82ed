/*
 * A daily rolling file appender that writes each event through the parent and then asks a backup
 * purger to delete rotated files beyond maxBackupIndex once the date period changes.
 */
package com.brinovik.log4j;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * DailyRollingFileAppender que purga los backups rotados viejos para respetar maxBackupIndex.
 */
public class PurgingDailyRollingFileAppender extends DailyRollingFileAppender {

    private final LogBackupPurger purger = new LogBackupPurger();

    public void setMaxBackupIndex(int maxBackupIndex) {
        purger.setMaxBackupIndex(maxBackupIndex);
    }

    @Override
    protected void subAppend(LoggingEvent event) {
        super.subAppend(event);
        // Purging after the parent's write means any rollover this event triggers has already
        // produced its file before backups are counted.
        purger.purgeIfPeriodChanged(getFile(), getDatePattern());
    }
}
