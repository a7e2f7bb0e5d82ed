/*
 * Listener with one perform method that takes a ProgramacionActionEvent and returns nothing, plus
 * six string constants for action names.
 */
package com.brinovik.ftpos.plugin.spool.listener;

public interface ProgramacionActionListener {
	
	public static final String STAT = "stat";
	public static final String DIAG = "diag";
	public static final String SAVE = "save";
	public static final String READ = "read";
	public static final String STOP = "stop";
	public static final String CANCEL = "cancel";
	
	public void perform(ProgramacionActionEvent event);
}
