/*
 * Opens a workbench console that shows the application's log output. The first execution creates
 * the console and routes standard output, standard error and log4j output into it. Every execution
 * then brings the console forward and logs the session information, so each opening records the
 * current session.
 */
package com.brinovik.ftpos.commons.actions;

import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.log4j.BufferedAppenderHelper;

import java.io.PrintStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ShowConsoleViewHandler extends FTPosAbstractHandler{
	/**
	 * Shared by all instances of the handler; it stays null until the first execute, and that is
	 * how later calls skip the setup.
	 */
	static MessageConsole instance=null;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		if	(instance == null) {
			WriterAppender appender = createConsole();
			// The new appender is passed to BufferedAppenderHelper before the console is shown.
			BufferedAppenderHelper.appendStaticBufferEvents(appender);
		}
		// createConsole assigns instance, so it is non-null here on both paths.
		instance.activate();
		Logger logger = Logger.getLogger(getClass());
		logger.info(IdentifyController.getSessionInfo());
		return true;
	}

	
	private WriterAppender createConsole(){
		IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
		instance = new MessageConsole("Salida de la Consola", null);
		consoleManager.addConsoles(new IConsole[] { instance });
		MessageConsoleStream stream = instance.newMessageStream();
		// redirige la salida estándar y de error a la consola
		PrintStream ps = new PrintStream(stream);
		// From here on, the whole process's System.out and System.err print into the console
		// stream.
		System.setOut(ps);
		System.setErr(ps);
		// The layout writes the time of day to the second, the level padded to five characters,
		// the logger name, the nested context and the message; attaching it to the root logger
		// sends every logger's output here.
		WriterAppender app = new WriterAppender(new PatternLayout("%d{HH:mm:ss}[%-5p] %c.%x - %m%n"), stream);
		Logger.getRootLogger().addAppender(app);		
		return app;
	}

}
