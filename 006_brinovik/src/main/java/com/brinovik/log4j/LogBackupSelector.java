/*
 * Picks which rotated copies of a log to delete so that only maxBackupIndex of them remain. A name
 * counts as a backup only if it is the active name followed by a suffix that parses completely as
 * a date under the datePattern. Backups are sorted oldest first, and all but the newest
 * maxBackupIndex are returned.
 */
package com.brinovik.log4j;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Resuelve que archivos rotados de un log quedan por borrar para respetar un maximo de backups.
 * Un backup es un archivo cuyo nombre es el del log activo seguido de una fecha segun el datePattern.
 * Se conservan los mas recientes; el maximo se cuenta en archivos.
 */
final class LogBackupSelector {

    /**
     * Sorts by the parsed date, then by file name, so backups with equal dates still get a fixed
     * order.
     */
    private static final class Backup implements Comparable<Backup> {
        private final Date rolledOn;
        private final String fileName;

        private Backup(Date rolledOn, String fileName) {
            this.rolledOn = rolledOn;
            this.fileName = fileName;
        }

        @Override
        public int compareTo(Backup other) {
            int byDate = rolledOn.compareTo(other.rolledOn);
            return byDate != 0 ? byDate : fileName.compareTo(other.fileName);
        }
    }

    private LogBackupSelector() {
    }

    static List<String> selectBackupsToDelete(String activeFileName, Collection<String> fileNames, String datePattern,
            int maxBackupIndex) {
        if (maxBackupIndex <= 0) {
            return Collections.emptyList();
        }
        List<Backup> backups = backupsOf(activeFileName, fileNames, datePattern);
        if (backups.size() <= maxBackupIndex) {
            return Collections.emptyList();
        }
        Collections.sort(backups);
        List<String> deletable = new ArrayList<String>();
        // Example: with maxBackupIndex 2 and backups for days 1 through 5, subList(0, 3) returns
        // days 1, 2 and 3.
        for (Backup backup : backups.subList(0, backups.size() - maxBackupIndex)) {
            deletable.add(backup.fileName);
        }
        return deletable;
    }

    private static List<Backup> backupsOf(String activeFileName, Collection<String> fileNames, String datePattern) {
        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into
        // another date.
        format.setLenient(false);
        List<Backup> backups = new ArrayList<Backup>();
        for (String fileName : fileNames) {
            if (fileName == null || !fileName.startsWith(activeFileName)
                    || fileName.length() == activeFileName.length()) {
                continue;
            }
            Date rolledOn = parseSuffix(format, fileName.substring(activeFileName.length()));
            if (rolledOn != null) {
                backups.add(new Backup(rolledOn, fileName));
            }
        }
        return backups;
    }

    private static Date parseSuffix(SimpleDateFormat format, String suffix) {
        ParsePosition position = new ParsePosition(0);
        Date parsed = format.parse(suffix, position);
        // The whole suffix must be consumed. A name with extra text after the date, such as a
        // compression extension, is not treated as a backup.
        return parsed != null && position.getIndex() == suffix.length() ? parsed : null;
    }
}
