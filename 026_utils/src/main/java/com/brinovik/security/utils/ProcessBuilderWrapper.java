/*
 * Runs an external command and waits for it to exit, keeping its exit status and the text
 * collected in the infos and errors buffers by two StreamBoozer helpers started on the process's
 * error and output streams. All the work happens in the constructor, so the getters only read
 * finished results.
 */
package com.brinovik.security.utils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class ProcessBuilderWrapper {
 
    private StringWriter infos = new StringWriter();
    private StringWriter errors = new StringWriter();
    private int status;
 
    public ProcessBuilderWrapper (File directory, String ... command) throws Exception {
 
        ProcessBuilder pb = new ProcessBuilder(command);
 
        pb.directory(directory);
 
        System.out.println("Executing "+Arrays.toString(command));
 
        Process process = pb.start();
 
        StreamBoozer seError = new StreamBoozer(process.getErrorStream(),
                new PrintWriter(errors, true), "ERROR");
 
        StreamBoozer seInfo = new StreamBoozer(process.getInputStream(),
                new PrintWriter(infos, true), "OUTPUT");
 
        seError.start();
 
        seInfo.start();
 
        // close process output as we're not going to write anything to it
        process.getOutputStream().close();
 
        // waitFor blocks until the command exits, and the joins after it wait for both helpers
        // before the buffers can be read.
        status = process.waitFor();
 
        System.out.println("ExitValue: " + status);
 
        seInfo.join();
 
        seError.join();
 
    }
 
    /**
     * A null directory makes ProcessBuilder run the command in the current working directory of
     * the Java process.
     */
    public ProcessBuilderWrapper(String... command) throws Exception {
 
        this(null, command);
 
    }
 
    public String getErrors() {
 
        return errors.toString();
 
    }
 
    public String getInfos() {
 
        return infos.toString();
 
    }
 
    public int getStatus() {
 
        return status;
 
    }
}
