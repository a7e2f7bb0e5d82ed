/*
 * Declares a holder of collected exceptions that can be read, popped, cleared or checked.
 */
package com.brinovik.ftweb.domain.manager;

import java.util.List;

public interface IExceptionsHandler {

	List<Exception> popExceptions();

	List<Exception> getExceptions();

	void clearExceptions();

	boolean hasExceptions();
}
