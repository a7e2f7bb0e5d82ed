/*
 * Progress callback: beginTask announces total work, worked reports progress, done ends.
 */
package com.brinovik.ftpos.domain;

public interface ProgressMonitor {

    void beginTask(String taskName, int totalWork);

    void worked(int work);

    void done();

}
