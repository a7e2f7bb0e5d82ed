/*
 * Opens an SWT shell with a fill layout and places the example grid in it. It then runs the event
 * loop until the shell is disposed, and afterwards disposes the grid builder, the shell and the
 * display in that order.
 */
package com.brinovik.ftpos.grid.example;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Runner {

    /**
     * Uses a shell of 800 by 800.
     */
    public static void run(GridExample example) throws InvalidGridException {
    	run(800, 800, example);
    }


    public static void run(int shellWidth, int shellHeight, GridExample example) throws InvalidGridException {
    	
        Display display = Display.getDefault();
        Shell shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setLayout(new FillLayout());
        shell.setSize(shellWidth, shellHeight);
        
        GridAnnotatedBuilder<ExampleGridRow> exampleGrid = example.createExampleControl(shell);

        
        shell.open();

        // readAndDispatch returns false when no event is queued, so the thread sleeps until the
        // next event instead of spinning.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        
        exampleGrid.dispose();
        shell.dispose();
        display.dispose();
    }
    
}
