/*
 * Wraps a validation task in an Eclipse job whose kind depends on the validator. ApiPm and ICard
 * validators get a GenericBackgroundJob, and every other validator gets a GenericUIJob. Both job
 * kinds receive the same row and cancel task, plus a callback that passes the job's progress
 * monitor to validationTask.execute for that row.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.event;

import com.brinovik.ftpos.commons.event.GenericBackgroundJob;
import com.brinovik.ftpos.commons.event.GenericUIJob;
import com.brinovik.ftpos.commons.event.ValidationExecutor;
import com.brinovik.ftpos.plugin.ventas.validaciononline.IValidadorOnline;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorApiPm;
import com.brinovik.ftpos.plugin.ventas.validaciononline.ValidadorICard;

import org.eclipse.core.runtime.jobs.Job;

public class ValidationJobFactory {
    @SuppressWarnings("unchecked")
    public static <T> Job createJob(
    		String jobBaseName, 
    		final T row, 
    		final IValidadorOnline validador, 
    		final Runnable cancelTask,
    		final ValidationExecutor<T> validationTask) {
        // A null validator fails both instanceof tests and therefore gets a UI job. A background
        // job's name gets a suffix, so a base name of "Validación" becomes "Validación -
        // Background".
        boolean isBackground = validador instanceof ValidadorApiPm || validador instanceof ValidadorICard;
        String jobName = isBackground ? jobBaseName + " - Background": jobBaseName;
        return isBackground ? new GenericBackgroundJob(jobName, row, cancelTask, monitor -> validationTask.execute(row, monitor)) :
            new GenericUIJob(jobName, row, cancelTask, monitor -> validationTask.execute(row, monitor));
    }
}
