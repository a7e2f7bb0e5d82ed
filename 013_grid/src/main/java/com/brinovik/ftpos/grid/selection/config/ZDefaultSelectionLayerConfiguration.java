/*
 * Bundles the grid's selection setup into one aggregate configuration. It adds the selection style
 * built from the table style, the selection key and mouse bindings, the library's search bindings,
 * and the move-selection command handler registration.
 */
package com.brinovik.ftpos.grid.selection.config;

import com.brinovik.ftpos.grid.configuration.ZSelectionStyleConfiguration;
import com.brinovik.ftpos.grid.model.ZTableStyle;

import org.eclipse.nebula.widgets.nattable.config.AggregateConfiguration;
import org.eclipse.nebula.widgets.nattable.search.config.DefaultSearchBindings;

/**
 * Default selection layer configuration: selection style, selection UI bindings,
 * search bindings and move selection handling.
 */
public class ZDefaultSelectionLayerConfiguration extends AggregateConfiguration {
	
	private final ZTableStyle tableStyle;
	
	private final int[] moveRightKeys; 
	private final int[] moveDownKeys; 
	
	/**
	 * The key arrays and table style are passed on unchanged to ZDefaultSelectionBindings and
	 * ZSelectionStyleConfiguration.
	 */
	public ZDefaultSelectionLayerConfiguration(ZTableStyle tableStyle, int[] moveRightKeys, int[] moveDownKeys) {
		this.moveRightKeys = moveRightKeys;
		this.moveDownKeys = moveDownKeys;
		this.tableStyle = tableStyle;
		
		// The fields are assigned first because each add method reads them when it builds its
		// configuration.
		addSelectionStyleConfig();
		addSelectionUIBindings();
		addSearchUIBindings();
		addMoveSelectionConfig();
	
		addSelectionStyleConfig();
	}

	protected void addSelectionStyleConfig() {
		addConfiguration(new ZSelectionStyleConfiguration(tableStyle));
	}
	
	protected void addSelectionUIBindings() {
		addConfiguration(new ZDefaultSelectionBindings(moveRightKeys, moveDownKeys));
	}

	protected void addSearchUIBindings() {
		addConfiguration(new DefaultSearchBindings());
	}

	protected void addMoveSelectionConfig() {
		addConfiguration(new ZMoveSelectionConfiguration());
	}

}
