/*
 * Static helpers that classify a caught exception as a concurrency or optimistic-locking failure.
 * They match Spring exception types, or Hibernate exceptions by simple class name.
 */
package com.brinovik.ftpos.exception;

import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.dao.OptimisticLockingFailureException;

public class ConcurrencyException extends Exception {

	public static boolean isConcurrencyException(Exception ex) {
		// Name checks use contains, so any class whose simple name includes these words matches; a
		// null argument throws NullPointerException.
		if (ex instanceof ConcurrencyFailureException 
			|| ex.getClass().getSimpleName().contains("HibernateOptimisticLockingFailureException") 
			|| ex.getClass().getSimpleName().contains("StaleObjectStateException")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Spring's OptimisticLockingFailureException extends ConcurrencyFailureException, so whatever
	 * passes here also passes isConcurrencyException.
	 */
	public static boolean isOptimisticLockingException(Exception ex) {
		if (ex instanceof OptimisticLockingFailureException
			|| ex.getClass().getSimpleName().contains("HibernateOptimisticLockingFailureException") 
			|| ex.getClass().getSimpleName().contains("StaleObjectStateException")) {
			return true;
		}
		return false;
	}
	
}
