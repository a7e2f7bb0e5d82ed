/*
 * Wires sorting of a NatTable to header clicks and keys, and tells registered listeners after each
 * key-driven or programmatic sort. Header clicks go straight to the library's SortColumnAction,
 * with no listener notification. Key actions take the column from the body layer, select a cell,
 * send a ZSortColumnCommand, select row 0 of that column and then fire a SortEvent. The public
 * sort methods run those same actions directly, without a key press.
 */
package com.brinovik.ftpos.grid.configuration;

import com.brinovik.ftpos.grid.layers.ZBodyLayerStack;
import com.brinovik.ftpos.grid.layers.ZColumnHeaderLayerStack;
import com.brinovik.ftpos.grid.sort.command.ZSortColumnCommand;
import com.brinovik.ftpos.grid.sort.event.SortEvent;
import com.brinovik.ftpos.grid.sort.event.SortEventListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.sort.action.SortColumnAction;
import org.eclipse.nebula.widgets.nattable.sort.event.ColumnHeaderClickEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class ZSortConfiguration extends AbstractUiBindingConfiguration {

	private transient Logger logger = Logger.getLogger(ZSortConfiguration.class);

	private final ZBodyLayerStack<?> bodyLayer;
	
	private final KeyEventMatcher sortColumnKeyMatcher;

	
	private final KeyEventMatcher sortColumnAccumulateKeyMatcher;

	/**
	 * A copy-on-write set, so adding the same listener twice has no effect, and a listener may add
	 * or remove listeners while being notified.
	 */
	private final Set<SortEventListener> sortEventListeners = new CopyOnWriteArraySet<SortEventListener>();

	public ZSortConfiguration(ZBodyLayerStack<?> bodyLayer, ZColumnHeaderLayerStack<?> columnHeaderLayer, KeyEventMatcher sortColumnKeyMatcher, KeyEventMatcher sortColumnAccumulateKeyMatcher) {
		this.bodyLayer = bodyLayer;
		this.sortColumnKeyMatcher = sortColumnKeyMatcher;
		this.sortColumnAccumulateKeyMatcher = sortColumnAccumulateKeyMatcher;
	}

	@Override
	public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {

		//registro que la acción por default para un solo click de un header es un order reemplazando
		uiBindingRegistry.registerFirstSingleClickBinding(						
				new ColumnHeaderClickEventMatcher(SWT.NONE, 1),
				new SortColumnAction(false));
		
		//registro que la acción para un solo click y con alt (acumulando) es order agregando
		uiBindingRegistry.registerSingleClickBinding(
				MouseEventMatcher.columnHeaderLeftClick(SWT.ALT),
				new SortColumnAction(true));

		// Registered at the front of the key bindings, so this non-accumulating action is found
		// ahead of the binding added below for the same matcher.
		uiBindingRegistry.registerFirstKeyBinding(
		        sortColumnKeyMatcher,
		        new KeySortColumnAction(false /* accumulate */));

		
		uiBindingRegistry.registerKeyBinding(
		        sortColumnKeyMatcher,
		        new KeySortColumnAction(true /* accumulate */));

		// The separate accumulate matcher always adds to the current sort rather than replacing
		// it.
		uiBindingRegistry.registerFirstKeyBinding(
				this.sortColumnAccumulateKeyMatcher,
				new KeySortColumnAction(true /* accumulate */));

		
	}
	
	class KeySortColumnAction implements IKeyAction {
		private final boolean	accumulate;

		public KeySortColumnAction(final boolean accumulate) {
			this.accumulate = accumulate;
		}

		@Override
		public void run(NatTable natTable, KeyEvent event) {
			// With no body layer, no selection layer or no last selected cell, nothing is sorted
			// and no event fires.
			if(bodyLayer != null && bodyLayer.getSelectionLayer() != null && bodyLayer.getSelectionLayer().getLastSelectedCellPosition() != null) {
				int columnPosition = bodyLayer.getSelectionLayer().getLastSelectedCellPosition().getColumnPosition();
				int columnIndex = bodyLayer.getSelectionLayer().getColumnIndexByPosition(columnPosition);
				
				logger.debug("antes: " + columnIndex );
				
				
				// The index taken from the selection is only logged; the command and the event use
				// the body layer's own column index.
				columnIndex = bodyLayer.getColumnIndex();
				logger.debug("después: " + columnIndex );
				
				// The two false flags select without shift or ctrl, so the selection becomes this
				// single cell before the sort.
				natTable.doCommand(new SelectCellCommand(bodyLayer.getSelectionLayer(), bodyLayer.getSelectionLayer().getColumnPositionByIndex(bodyLayer.getColumnIndex()), bodyLayer.getRowIndex(), false, false));
				natTable.doCommand(new ZSortColumnCommand(natTable, bodyLayer.getSelectionLayer().getColumnPositionByIndex(bodyLayer.getColumnIndex()), this.accumulate,columnIndex));								
				// After sorting, selection moves to row 0 of the same column.
				natTable.doCommand(new SelectCellCommand(bodyLayer.getSelectionLayer(), bodyLayer.getSelectionLayer().getColumnPositionByIndex(bodyLayer.getColumnIndex()), 0, false, false));
				fireSortEvent(columnIndex);
			}
		}
	}

	/**
	 * Sorts by several columns in list order: the first replaces any existing sort and each later
	 * one is added to it. For [3, 5], the table sorts by column 3, then adds 5, and fires two
	 * events, for 3 and then 5. An empty list does nothing.
	 */
	class KeySortMultipleColumnAction implements IKeyAction {
		private final List<Integer> columnIndexes;
		
		public KeySortMultipleColumnAction(List<Integer> columnIndexes) {
			this.columnIndexes = columnIndexes;
		}

		@Override
		public void run(NatTable natTable, KeyEvent event) {
		
	    	for(int i = 0; i < columnIndexes.size(); i++ ) {
	    		if(i == 0) {
	    			// The column position is fixed at 1; the list entry passed alongside it names
	    			// the column.
	    			natTable.doCommand(new ZSortColumnCommand(natTable, 1,false,columnIndexes.get(i),true));
	    		} else {
	    			natTable.doCommand(new ZSortColumnCommand(natTable, 1,true,columnIndexes.get(i),true));	    			
	    		}
	    		
				fireSortEvent(columnIndexes.get(i));
	    	}

		}
	}
	
	public void addSortEventListener(SortEventListener listener) {
		this.sortEventListeners.add(listener);
	}

	public void removeSortEventListener(SortEventListener listener) {
		this.sortEventListeners.remove(listener);
	}

	/**
	 * Listeners are called one after another on the calling thread, and each gets the same event
	 * object.
	 */
	private void fireSortEvent(int column) {
		logger.debug("fireSortEvent(" + column +")");
		if(column == 0)
			System.out.println("---- ordenar grilla - fireSortEvent{columna 0} ----");
		
		SortEvent event = new SortEvent(column);
		for (SortEventListener listener : this.sortEventListeners) {
			listener.sorted(event);
		}
	}

	/**
	 * The event argument is not read by the action, so the sort depends only on the body layer's
	 * current column.
	 */
	public void sortBySelectedColumn(NatTable natTable, KeyEvent event) {
		KeySortColumnAction action = new KeySortColumnAction(true);		
		action.run(natTable, event);
	}

	public void sortBySelectedColumnNoAcumulable(NatTable natTable, KeyEvent event) {
		KeySortColumnAction action = new KeySortColumnAction(false);		
		action.run(natTable, event);		
	}

	public void sortMultipleColumn(NatTable natTable, KeyEvent event, List<Integer> columnIndexes) {
		KeySortMultipleColumnAction action = new KeySortMultipleColumnAction(columnIndexes);		
		action.run(natTable, event);				
	}
	
}
