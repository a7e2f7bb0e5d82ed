/*
 * Prints the default locale's date pattern, then opens an SWT window that stacks four DateTime
 * widget styles in one column: calendar, date, time and drop-down date. The shell runs an event
 * loop until the user closes it, and then the display is released.
 */
package com.brinovik.samples.datetime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DateTimeExample 
{

	
	
	
	
	
	
	
	public static void main(String[] args) 
	{

		SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance();
		// The pattern is printed in the locale's own pattern letters, not the ASCII ones.
		System.out.println( df.toLocalizedPattern() );
		
		final Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout( new RowLayout() );
		
		Composite c = new Composite( shell, SWT.NONE );
		GridLayout layout = new GridLayout();
		// One grid column puts each widget below the previous one.
		layout.numColumns = 1;
		c.setLayout( layout);
		@SuppressWarnings("unused")
		DateTime calendar = new DateTime (c, SWT.CALENDAR);
		@SuppressWarnings("unused")
		DateTime date = new DateTime (c, SWT.DATE);
		@SuppressWarnings("unused")
		DateTime time = new DateTime (c, SWT.TIME);
		@SuppressWarnings("unused")
		DateTime dtime = new DateTime (c, SWT.DATE | SWT.DROP_DOWN);
		
		// Packing sizes the shell to the widgets' preferred sizes before it is shown.
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			// The loop sleeps when no events are waiting, so it does not spin the CPU.
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
		
	}

}
