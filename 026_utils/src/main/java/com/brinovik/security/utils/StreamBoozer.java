package com.brinovik.security.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Drains a process stream on its own thread, writing each line to the given writer, so that the
 * process never blocks on a full pipe. The type names the stream ("OUTPUT", "ERROR") in the
 * message of a read failure.
 */
public class StreamBoozer extends Thread {

    private InputStream in;
    private PrintWriter pw;
    private String type;

    public StreamBoozer(InputStream in, PrintWriter pw, String type) {
        this.in = in;
        this.pw = pw;
        this.type = type;
    }

    @Override
    public void run() {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = br.readLine()) != null) {
                pw.println(line);
            }
        } catch (IOException e) {
            System.err.println("Error reading process " + type + ": " + e.getMessage());
        } finally {
            pw.flush();
        }
    }
}
