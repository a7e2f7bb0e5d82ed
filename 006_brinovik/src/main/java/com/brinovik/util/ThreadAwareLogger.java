package com.brinovik.util;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Logs web service traces under the calling class's logger, stamped with the time and, for
 * errors, the thread, so the lines of concurrent calls can be told apart.
 */
public class ThreadAwareLogger {

	public static void logInfoMsgWithTimestamp(String message) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
		Logger.getLogger(caller.getClassName()).info("[ " + new Date() + " ] : " + message);
	}

	public static void logErrorMsgWithTimestampAndThread(String message) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
		Logger.getLogger(caller.getClassName()).error("[ thr: " + Thread.currentThread().getId() + " - " + new Date() + " - "
				+ caller.getMethodName() + ":" + caller.getLineNumber() + " ] : " + message);
	}
}
