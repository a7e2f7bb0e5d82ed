/*
 * Deletes the rotated backups of a log file beyond maxBackupIndex and leaves the choice of files
 * to LogBackupSelector. purgeIfPeriodChanged can be called on every append. It skips work until a
 * minute has passed since the last check, then formats the current time with the datePattern. It
 * lists the directory only when that formatted period differs from the last purged one. An invalid
 * pattern turns purging off for good, while other failures are only printed to stderr.
 */
package com.brinovik.log4j;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Purga backups rotados por fecha, hasta que llegue al maximo de backups permitido en la configuracion.
 * Espera un intervalo entre lecturas de directorio, y solo purga cuando cambia el periodo del datePattern.
 */
class LogBackupPurger {

    /**
     * One minute in milliseconds between clock checks.
     */
    static final long CHECK_INTERVAL_MILLIS = 60000;

    private int maxBackupIndex;
    private String lastPurgedPeriod;
    private long nextCheckMillis;
    private boolean disabled;

    void setMaxBackupIndex(int maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
    }

    void purgeIfPeriodChanged(String activeFilePath, String datePattern) {
        // A maxBackupIndex that was never set stays 0, so purging stays off until a positive value
        // arrives.
        if (disabled || maxBackupIndex <= 0 || activeFilePath == null || datePattern == null) {
            return;
        }
        long now = currentTimeMillis();
        if (now < nextCheckMillis) {
            return;
        }
        // The next check time moves forward before anything can fail, so a failing check is not
        // repeated on the following appends.
        nextCheckMillis = now + CHECK_INTERVAL_MILLIS;
        String period;
        try {
            // With a pattern such as "'.'yyyy-MM-dd", the period string stays the same all day, so
            // only the first check after midnight goes on to purge.
            period = new SimpleDateFormat(datePattern).format(new Date(now));
        } catch (RuntimeException invalidPattern) {
            disabled = true;
            report("DatePattern invalido (" + datePattern + "), se desactiva la purga", invalidPattern);
            return;
        }
        if (period.equals(lastPurgedPeriod)) {
            return;
        }
        // The period is recorded before purging, so a failed purge is not retried until the period
        // changes again.
        lastPurgedPeriod = period;
        try {
            purge(new File(activeFilePath), datePattern);
        } catch (RuntimeException failed) {
            report("fallo la purga de logs rotados de " + activeFilePath, failed);
        }
    }

    long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private void purge(File activeFile, String datePattern) {
        // A bare file name has no parent, so the current directory is used.
        File directory = activeFile.getParentFile() != null ? activeFile.getParentFile() : new File(".");
        String[] fileNames = directory.list();
        // File.list returns null when the directory cannot be read.
        if (fileNames == null) {
            return;
        }
        for (String fileName : LogBackupSelector.selectBackupsToDelete(activeFile.getName(), Arrays.asList(fileNames),
                datePattern, maxBackupIndex)) {
            File backup = new File(directory, fileName);
            if (!backup.delete()) {
                System.err.println("Log4J: no se pudo borrar el log rotado " + backup.getAbsolutePath());
            }
        }
    }

    private static void report(String message, Throwable cause) {
        System.err.println("Log4J: " + message);
        cause.printStackTrace();
    }
}
