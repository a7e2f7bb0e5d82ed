/*
 * A sort header layer that swaps the library's sort command handler for ZSortCommandHandler, which
 * handles ZSortColumnCommand.
 */
package com.brinovik.ftpos.grid.sort;

import com.brinovik.ftpos.grid.sort.command.ZSortCommandHandler;

import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.command.SortCommandHandler;

/**
 * Customized SortHeaderLayer with new command handlers
 *
 */
public class ZSortHeaderLayer<T> extends SortHeaderLayer<T>{

	public ZSortHeaderLayer(ILayer underlyingLayer, ISortModel sortModel) {
		// The default configuration is turned on.
		this(underlyingLayer, sortModel, true);
	}
	
	public ZSortHeaderLayer(ILayer underlyingLayer, ISortModel sortModel,
			boolean useDefaultConfiguration) {
		super(underlyingLayer, sortModel, useDefaultConfiguration);
		
		// A throwaway SortCommandHandler is created only to get its command class. Unregistering
		// that class means this layer no longer handles the plain SortColumnCommand with the
		// library handler.
		unregisterCommandHandler(new SortCommandHandler(sortModel, this).getCommandClass());
		
		// -- add new sort command handler
		registerCommandHandler(new ZSortCommandHandler<>(sortModel, this));
	}
}
