/*
 * Wraps a SimpleValidationExecutor in a GenericBackgroundJob and maps its outcome to an Eclipse
 * status: true becomes OK_STATUS, while false or any exception becomes CANCEL_STATUS, with the
 * exception's stack trace printed first.
 */
package com.brinovik.ftpos.plugin.caja.validaciononline;

import com.brinovik.ftpos.commons.event.GenericBackgroundJob;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CashbackJobFactory {

    public static Job createJob(String jobName, Object family, Runnable cancelTask,
            SimpleValidationExecutor validationTask) {
        return new GenericBackgroundJob(jobName, family, cancelTask,
                monitor -> {
                    try {
                        boolean result = validationTask.execute(monitor);
                        return result ? Status.OK_STATUS : Status.CANCEL_STATUS;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return Status.CANCEL_STATUS;
                    }
                });
    }
}
