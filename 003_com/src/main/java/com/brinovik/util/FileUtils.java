/*
 * Path text is split at the later of the last slash or backslash and at the last dot after it,
 * with getFilenameStart and getExtensionStart supplying these indexes to the name and extension
 * helpers. Other methods list files by extension, copy them through NIO channels, and rename or
 * move them with File.renameTo on Linux or a cmd command elsewhere.
 */
package com.brinovik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
    
    /**
     * With no dot in the name part a dot is appended; otherwise everything up to and including the
     * dot is kept, e.g. "dir/report.txt" with "csv" gives "dir/report.csv".
     */
    public static String changeExtension(final String filename, final String newExtension) {
        int pos = getExtensionStart(filename);
        if (pos == -1) {
            return (filename + "." + newExtension);
        }
        else {
            return (filename.substring(0, pos+1) + newExtension);
        }
    }
    
    /**
     * Takes the text after the last dot anywhere in the string, or the empty string when there is
     * none, e.g. "a/b.txt" gives "txt".
     */
    public static String getExtension(final String filename, final String newExtension) {
        int pos = filename.lastIndexOf('.');
        if (pos == -1) {
            return("");
        }
        else {
            return(filename.substring(pos+1));
        }
    }

    /**
     * Whichever separator occurs later wins, so "a\b/c" gives 4; with no separator both indexes
     * are -1 and the result is 0.
     */
    protected static int getFilenameStart(final String filename) {
        int posSep1 = filename.lastIndexOf('\\');
        int posSep2 = filename.lastIndexOf('/');
        
        if (posSep2 > posSep1) {
            return (posSep2 + 1);
        }
        else {
            return (posSep1 + 1);
        }
    }
    
    /**
     * A dot before the name start belongs to a directory, so "v1.0/readme" gives -1, while a
     * leading dot as in ".profile" gives 0, making the whole name an extension.
     */
    protected static int getExtensionStart(final String filename) {
        int pos = filename.lastIndexOf('.');
        int posSep = getFilenameStart(filename);
        if (posSep > pos) {
            return(-1);
        }
        else {
            return(pos);
        }
    }
    
    /**
     * Name without directory or extension, e.g. "dir/report.txt" gives "report" and ".profile"
     * gives the empty string.
     */
    public static String getSteam(final String filename) {
        int posE = getExtensionStart(filename);
        int posF = getFilenameStart(filename);
        if (posE == -1) {
            return(filename.substring(posF));
        }
        else {
            return(filename.substring(posF,posE));
        }
    }

    public static String getName(final String filename) {
        return filename.substring(getFilenameStart(filename));
    }
    
    public static File[] getFilesByExtension(final String path, final String ext) {
        
        File dir = new File(path);
        
        // listFiles returns null when path does not denote a directory or an I/O error occurs.
        return dir.listFiles(new ExtensionFilter(ext));
    }
    
    /**
     * Keeps the trailing separator: "dir/report.txt" gives "dir/".
     */
    public static String getJustPath(final String filename) {
        return filename.substring(0, getFilenameStart(filename));
    }
    
    public static boolean rename(final File source, final File target) {

        boolean retval = false;
        
        if (isLinux()) {
            
            retval = source.renameTo(target);
            
        } else {
            
            // ren accepts only a new name, so just the target's name is passed and the file stays
            // in the source's directory.
            String[] cmdWin = { "cmd", "/C", "ren \"" + source.getAbsolutePath() + "\" \"" + target.getName() + "\"" };
        
            try {
                Runtime.getRuntime().exec(cmdWin);
                // exec does not wait for the command, so true means it was started, not that it
                // succeeded.
                retval = true;
            }
            catch (IOException e) {
                retval = false;
            }

        }
        
        return retval;

    }
    
    public static boolean move(final File source, final File target) {
        boolean retval = false;

        if (isLinux()) {

            retval = source.renameTo(target);

        }
        else {

            String[] cmdWin = {"cmd", "/C", "move \"" + source.getAbsolutePath() + "\" \"" + target.getAbsolutePath() + "\""};

            try {
                Runtime.getRuntime().exec(cmdWin);
                retval = true;
            }
            catch (IOException e) {
                retval = false;
            }
        }
        
        return retval;
    }
    
    public static boolean copy(final File sourceFile, final File destFile) {
        
        boolean retval = false;
        
        FileChannel source = null;
        FileChannel destination = null;
        
        try {
            
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            
            source = new FileInputStream(sourceFile).getChannel();
            // FileOutputStream truncates an existing destination, so the copy replaces its
            // content.
            destination = new FileOutputStream(destFile).getChannel();
            
            long count = 0;
            // transferFrom may move fewer bytes than asked, so the loop advances count until it
            // reaches size, e.g. 10 bytes copied as 6 then 4.
            long size = source.size();                
            while((count += destination.transferFrom(source, count, size - count))<size);
            
            retval = true;
            
        } catch (IOException ioe) {
            
            retval = false;
            
        } finally {
            
            // Each channel is closed on its own with errors swallowed, so one failed close does
            // not skip the other or change retval.
            if (source != null) {
                
                try { source.close(); } catch (Exception ignore) {}
            }

            if (destination != null) {
                
                try { destination.close(); } catch (Exception ignore) {}
                
            }
            
        }
        
        return (retval);

    }

    /**
     * Any os.name not starting with Linux takes the cmd branch in rename and move.
     */
    private static boolean isLinux() {
        return System.getProperty("os.name").startsWith("Linux");
    }
    
}
