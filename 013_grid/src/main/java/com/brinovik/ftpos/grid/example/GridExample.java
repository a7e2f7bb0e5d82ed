/*
 * Launches the sample grid: main hands an instance to Runner, which calls createExampleControl to
 * build a GridAnnotatedBuilder for ExampleGridRow on the given parent.
 */
package com.brinovik.ftpos.grid.example;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;

import org.eclipse.swt.widgets.Composite;

public class GridExample {

    GridAnnotatedBuilder<ExampleGridRow> builder;


    public static void main(String[] args) throws Exception {
        Runner.run(new GridExample());
    }
    
    public GridAnnotatedBuilder<ExampleGridRow> createExampleControl(Composite parent) throws InvalidGridException {
    	GridAnnotatedBuilder<ExampleGridRow> gridBuilder = new GridAnnotatedBuilder<ExampleGridRow>(parent, ExampleGridRow.class);
    	
    	// build runs first, and setGridRows then loads the two rows from ExampleGridRow.getList
    	// into the built grid.
    	gridBuilder.build();
    	
    	gridBuilder.setGridRows(ExampleGridRow.getList());
        
        return gridBuilder;
    }
}
