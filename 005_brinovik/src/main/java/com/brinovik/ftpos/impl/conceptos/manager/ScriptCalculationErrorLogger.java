/*
 * Picks a log level for a concept-script failure: JXPath not-found errors at DEBUG, other JXPath
 * errors at WARN, everything else at ERROR with its stack trace. The not-found test comes first
 * because that exception extends JXPathException.
 */
package com.brinovik.ftpos.impl.conceptos.manager;

import org.apache.commons.jxpath.JXPathException;
import org.apache.commons.jxpath.JXPathNotFoundException;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

final class ScriptCalculationErrorLogger {

	private ScriptCalculationErrorLogger() {
	}

	static Level levelFor(Throwable error) {
		if (error instanceof JXPathNotFoundException) {
			return Level.DEBUG;
		}
		if (error instanceof JXPathException) {
			return Level.WARN;
		}
		return Level.ERROR;
	}

	static void log(Logger logger, String errorMsg, Throwable error) {
		Level level = levelFor(error);
		if (Level.ERROR.equals(level)) {
			logger.log(level, errorMsg, error);
			return;
		}

		// Below ERROR, only the message text is appended, with no stack trace.
		String detail = error.getMessage();
		boolean hasDetail = detail != null && !detail.trim().isEmpty();
		logger.log(level, hasDetail ? errorMsg + " " + detail : errorMsg);
	}
}
