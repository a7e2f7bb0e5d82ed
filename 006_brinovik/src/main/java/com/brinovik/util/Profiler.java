/*
 * Times named tasks in wall-clock milliseconds, held in static maps shared by every caller. start
 * records a start time, and end removes it and returns the elapsed time. endLog also logs that
 * time under the caller's class and can add it to the last-run and running totals.
 * endLogAccumulator logs both tables and then clears only the last-run one.
 */
package com.brinovik.util;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class Profiler {

	/**
	 * Starting a name again before end overwrites its earlier start time.
	 */
	private static Map<String, Long> startTaskTime = new HashMap<String, Long>();
	private static LinkedHashMap<String, Long> taskTime = new LinkedHashMap<String, Long>();
	/**
	 * Running totals since startup; nothing here clears them.
	 */
	private static LinkedHashMap<String, Long> accumulator = new LinkedHashMap<String, Long>();

	public static String start (String task) {
		startTaskTime.put(task, System.currentTimeMillis());
		return task;
	}
	
	public static long end (String task) {
		Long startTime = startTaskTime.remove(task);
		if(startTime==null)
			return 0;
		return System.currentTimeMillis() - startTime;
	}

	public static long endLog (String task) {
		return endLog (task, false);
	}
	
	public static long endLog (String task, Boolean accumulate) {
		long time = end(task);
		// Element 0 is getStackTrace and 1 is this method, so 2 is its caller. Through
		// endLog(String) that caller is Profiler itself, so the frame after it is used.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		StackTraceElement lastTraceElement = trace[2];
		if (Profiler.class.getName().equals(lastTraceElement.getClassName())
				&& "endLog".equals(lastTraceElement.getMethodName()))
			lastTraceElement = trace[3];
		Logger logger = Logger.getLogger(lastTraceElement.getClassName());
		logger.debug(lastTraceElement.getMethodName() + ":" + lastTraceElement.getLineNumber() + " - " + task + " " + time + " milliseconds");
		// A null accumulate flag throws NullPointerException on unboxing. For example, a total of
		// 1500 plus a run of 300 becomes 1800, while taskTime keeps 300.
		if(accumulate){
			taskTime.put(task, time);
			accumulator.put(task, (accumulator.get(task) != null ? accumulator.get(task) : 0) + time);
		}
		return time;
	}
	
	public static void endLogAccumulator (long timeInicioApp) {
		
		// Index 2 is the direct caller, and that caller's logger is used.
		StackTraceElement lastTraceElement = Thread.currentThread().getStackTrace()[2];
		Logger logger = Logger.getLogger(lastTraceElement.getClassName());
		
		//TODO imprimir fecha y hora de corrida
		String log = "Tareas última corrida:" + "\n";
		for(Map.Entry<String, Long> entry : taskTime.entrySet() ){
			   log += entry.getKey()+ " - " + formatMillis(entry.getValue()) + "\n";
		}
		logger.debug(log);
		Date date = new Date (timeInicioApp);
		log = "Tareas - Acumulado desde " + Util.formatDate(date, false) + "\n";
		for(Map.Entry<String, Long> entry : accumulator.entrySet() ){
			   log += entry.getKey()+ " - " + formatMillis(entry.getValue()) + "\n";
		}
		logger.debug(log);
		taskTime.clear();
	}
	
	public static void setearAcumulado (String task, long value){
		if (accumulator.get(task) != null)
			accumulator.put(task, accumulator.get(task) + value);
		else
			accumulator.put(task, value);
		
		taskTime.put(task, value);
	}
	
	private static String formatMillis (Long millis){
		// For 3725000 ms: 1 hour, then 62 − 60 = 2 minutes, then 3725 − 3720 = 5 seconds, giving
		// 01:02:05.
		return  String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), 
								TimeUnit.MILLISECONDS.toMinutes(millis) - 
			    				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
			    				TimeUnit.MILLISECONDS.toSeconds(millis) - 
			    				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
		
	}

}
