/*
 * A validation step run with a progress monitor that reports whether it succeeded.
 */
package com.brinovik.ftpos.plugin.caja.validaciononline;

import org.eclipse.core.runtime.IProgressMonitor;

@FunctionalInterface
public interface SimpleValidationExecutor {
    boolean execute(IProgressMonitor monitor) throws Exception;
}
