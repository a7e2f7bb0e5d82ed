package com.brinovik.ftpos.commons.event;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interfaz funcional para la lógica de ejecución de una tarea sobre un dato.
 *
 * @param <T> tipo del dato procesado
 */
@FunctionalInterface
public interface ValidationExecutor<T> {
    /**
     * Ejecuta la operación sobre el dato recibido.
     *
     * @param dato elemento sobre el cual operar
     * @param monitor progress monitor del job
     * @return estado resultante de la ejecución
     */
    IStatus execute(T dato, IProgressMonitor monitor);
}
